/*
 * Sends a Message by speaking SMTP over a plain socket, which is upgraded with STARTTLS when
 * credentials are given. The first sendMail groups recipients by domain, asks DNS for each
 * domain's MX hosts in preference order and tries the hosts in turn. The second sendMail sends
 * every recipient through one named server, with optional login. Both rely on deliver, which runs
 * the session, reads each reply through readLine, isFinalLine and replyCode, and streams the
 * content through writeHeaders, writeBody and writeAttachments, which share the boundary field.
 * Rejected recipients are collected with their reasons and thrown together as one MailException.
 */
package com.fenrafen.net.mail;

import com.fenrafen.net.dns.DNSLookup;
import com.fenrafen.net.dns.MXRecord;
import com.fenrafen.net.dns.ResourceRecord;
import com.fenrafen.util.LTLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Base64;
import java.util.Locale;
import java.util.Vector;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class SMTPMailer {

	/**
	 * Port used both for the TCP connect and for the TLS wrap in deliver; it is public and not
	 * final, so a change applies to every later send.
	 */
	public static int SMTP_PORT = 25;
	/**
	 * Milliseconds handed to deliver by both sendMail methods, where it bounds only the connect
	 * call and not later reads.
	 */
	public static int SOCKET_TIMEOUT = 10000;

	/**
	 * Lookup table built once when the class loads. Code throughout reads entries by fixed index
	 * for error texts, commands, header text and the charset name given to getBytes at index 7, so
	 * the entries must keep their order.
	 */
	private static String[] strings = {
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")), decodeString(decodeChars("")),
		decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
		decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
		decodeString(decodeChars("")), decodeString(decodeChars("")),
		decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
		decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
		decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
		decodeString(decodeChars("")), decodeString(decodeChars("")),
		decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
		decodeString(decodeChars("")), decodeString(decodeChars("")),
		decodeString(decodeChars("")), decodeString(decodeChars("")),
		decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
		decodeString(decodeChars("")), decodeString(decodeChars("")),
		decodeString(decodeChars("")), decodeString(decodeChars("")),
		decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
		decodeString(decodeChars("")), decodeString(decodeChars(""))
   };

	/**
	 * MIME boundary used by writeHeaders, writeBody and writeAttachments; all three must use this
	 * one value for the parts to line up.
	 */
	private static String boundary = decodeString(decodeChars(""));

	
	/**
	 * Every method is static, so an instance carries no state.
	 */
	public SMTPMailer() {
		super();
		
	}
	/**
	 * Returns the MX host names for domain, ordered from lowest to highest preference, and an
	 * empty array when none are found.
	 */
	public static String[] getMailServers(String domain) 
	{
		Vector vecMailServers=new Vector();
		Vector vecPreferences=new Vector();
		try
		{
			// MX query over DNS
			DNSLookup dl=new DNSLookup(domain,DNSLookup.QTYPE_MX,DNSLookup.QCLASS_IN,5000,null);
            ResourceRecord[] ar=dl.getAnswerRecords();
            for(int i=0;i<ar.length;i++)
			{
				if(ar[i] instanceof MXRecord)
				{
					//Keep the servers in order of preference, lowest first
					int preference=((MXRecord)ar[i]).getPreference();
					int pos=0;
					// The scan skips past equal preferences, so ties keep their answer order.
					// Answers with preference 10, 5, 10 give [5, first 10, second 10].
					while(pos<vecPreferences.size() && ((Integer)vecPreferences.elementAt(pos)).intValue()<=preference)
						pos++;
					vecPreferences.insertElementAt(new Integer(preference),pos);
					vecMailServers.insertElementAt(((MXRecord)ar[i]).getMailExchange(),pos);
				}
			}
		}		
		catch (Exception e)
		{	
			// A failed lookup returns the servers found so far
		}
		
		// An empty result is returned rather than null; sendMail treats it as a failed domain.
		String[] mailServers=new String[vecMailServers.size()];
		vecMailServers.toArray(mailServers);
		return(mailServers);
	}
	/**
	 * Delivers straight to each recipient domain's own mail servers, with no login. Problems with
	 * the sender, the recipient count or an attachment throw before any connection is made.
	 * Per-recipient failures are gathered across all domains and thrown at the end as one
	 * MailException.
	 */
	public static void sendMail(Message msg) throws InvalidAddressException,AttachmentException,MailException {
		if(msg.from == null) {
			throw new InvalidAddressException(strings[1]);
		}
		
		// Attachments are checked up front so that an unreadable file fails the whole send before
		// any server gets a partial message.
		File[] atts=msg.getAttachments();
		for(int i=0;i<atts.length;i++)
		{				
			try 
			{			
				if(!atts[i].canRead()) {
					throw new AttachmentException(strings[3] + atts[i].getAbsolutePath(),atts[i]);
				}
			}
			catch(Exception e) {
				// Any exception from canRead, not only a false result, is reported as the same
				// AttachmentException.
				throw new AttachmentException(strings[3] + atts[i].getAbsolutePath(),atts[i]);
			}
			
		}
        
        Vector vecFailedAddr=new Vector();
        Vector vecFaildReason=new Vector();
		//Check for address validity
		int len=0;
		if(msg.to!=null)
			len+=msg.to.length;
		if(msg.cc != null)
			len+=msg.cc.length;
		if(msg.bcc != null)
			len+=msg.bcc.length;
		// With no To, Cc or Bcc entries at all there is nothing to send.
		if(len == 0) {
			throw new InvalidAddressException(strings[2]);
		}
		// Recipients are gathered in To, Cc, Bcc order. Bcc addresses get an envelope recipient
		// only, because writeHeaders writes To and Cc lines but no Bcc line.
		EmailAddress[] allRcpts= new EmailAddress[len];
		len=0;
        
		if(msg.to!=null) 
		{
			for(int i=0;i<msg.to.length;i++)
			{
				allRcpts[len++]=msg.to[i];					
			}
		}
		
		if(msg.cc!=null) 
		{
			for(int i=0;i<msg.cc.length;i++)
			{
				allRcpts[len++]=msg.cc[i];					
			}
		}
		
		if(msg.bcc!=null) 
		{
			for(int i=0;i<msg.bcc.length;i++)
			{
				allRcpts[len++]=msg.bcc[i];					
			}
		}        
		
		//Send one domain at a time
		Vector vecEmailGroups=groupByDomain(allRcpts);
    
        
        // Each group holds the recipients of one domain and gets its own MX lookup and session.
        for(int k=0;k<vecEmailGroups.size();k++) {
            Vector vecOneDomain=(Vector) vecEmailGroups.elementAt(k);
            // The first member's domain stands for the whole group, which groupByDomain guarantees
            // they share.
            EmailAddress objRcpt=(EmailAddress)vecOneDomain.elementAt(0);
            
		//Get DNS MX        
			String[] mailServers=getMailServers(objRcpt.domain);
            // A domain without MX hosts fails every recipient in its group, and the other domains
            // are still tried.
            if(mailServers==null||mailServers.length<1) {
                for(int i=0;i<vecOneDomain.size();i++) {
                    vecFailedAddr.add(vecOneDomain.elementAt(i));
                    vecFaildReason.add(strings[0]+objRcpt.domain);
                }
                continue;        
            }             
            String exceptionMessage=null;
            for(int i=0;i<mailServers.length;i++)
            {
                try
                {
                    EmailAddress onemail[] = new EmailAddress[vecOneDomain.size()];
                    vecOneDomain.toArray(onemail);
                    // A plain Exception means the session broke, so the next MX host is tried.
                    SMTPMailer.deliver(msg,onemail,mailServers[i],null,null,SOCKET_TIMEOUT);
                    // Cleared so that a success after earlier failed hosts does not mark the group
                    // as failed.
                    exceptionMessage=null;
                    break;
                }
                catch (MailException e)
                {
                    // A MailException means a server answered and named rejected recipients, so
                    // those are recorded and no further host is tried.
                    EmailAddress[] addr=e.getFailedAddresses();
                    String[] reas=e.getReasons();
                    for(int j=0;j<addr.length;j++)
                    {
                        vecFailedAddr.add(addr[j]);
                        vecFaildReason.add(reas[j]);
                    }                    
                    exceptionMessage=null;
                    break;
                }
                catch (Exception ee)	
                {			
                    //Remember the error and try the next mail server
                    exceptionMessage=ee.getMessage();
                }
                
            }
            // The message is still set only when the last host tried threw a plain Exception; that
            // message becomes the reason for everyone in the group.
            if(exceptionMessage!=null) {
            //All mailservers gave exception, mark everyone as failed
                for(int i=0;i<vecOneDomain.size();i++) {
                    vecFailedAddr.add(vecOneDomain.elementAt(i));
                    vecFaildReason.add(exceptionMessage);
                }
            }
          
        }
        // Rejected recipients from every domain are reported together, with addresses and reasons
        // at matching indexes.
        if(vecFailedAddr.size()>0) {
            EmailAddress[] response=new EmailAddress[vecFailedAddr.size()];
            vecFailedAddr.toArray(response);

            String reason[]=new String[vecFaildReason.size()];
            vecFaildReason.toArray(reason);                
            throw new MailException(response,reason);       	    
        }
		
	}
	
    /**
     * Sends all recipients through one given server in a single session, with no MX lookup. Login
     * happens only when both smtpUsername and smtpPassword are non-null. Authentication and
     * per-recipient failures are rethrown unchanged.
     */
    public static void sendMail(Message msg,String mailServer,String smtpUsername,String smtpPassword) throws InvalidAddressException,AttachmentException,SMTPAuthException,MailException {
        if(msg.from == null) {
            throw new InvalidAddressException(strings[1]);
        }

        File[] atts=msg.getAttachments();
        for(int i=0;i<atts.length;i++)
        {				
            try 
            {			
                if(!atts[i].canRead()) {
                    throw new AttachmentException(strings[3] + atts[i].getAbsolutePath(),atts[i]);
                }
            }
            catch(Exception e) {
                throw new AttachmentException(strings[3] + atts[i].getAbsolutePath(),atts[i]);
            }			
        }
        
        Vector vecFailedAddr=new Vector();
        Vector vecFaildReason=new Vector();
        int len=0;
        if(msg.to!=null)
            len+=msg.to.length;
        if(msg.cc != null)
            len+=msg.cc.length;
        if(msg.bcc != null)
            len+=msg.bcc.length;
        if(len == 0) {
            throw new InvalidAddressException(strings[2]);
        }

        EmailAddress[] allRcpts= new EmailAddress[len];
        len=0;
        if(msg.to!=null) 
        {
            for(int i=0;i<msg.to.length;i++)
            {
                allRcpts[len++]=msg.to[i];					
            }
        }
        if(msg.cc!=null) 
        {
            for(int i=0;i<msg.cc.length;i++)
            {
                allRcpts[len++]=msg.cc[i];					
            }
        }
        if(msg.bcc!=null) 
        {
            for(int i=0;i<msg.bcc.length;i++)
            {
                allRcpts[len++]=msg.bcc[i];					
            }
        }        

        try
        {
             // All domains share this one session, unlike the per-domain grouping in the other
             // sendMail.
             SMTPMailer.deliver(msg,allRcpts,mailServer,smtpUsername,smtpPassword,SOCKET_TIMEOUT);
        }
        catch (SMTPAuthException ee) {
            throw ee;    
        }       
        catch (MailException ee) {
            //Only the recipients that it names failed
            throw ee;
        }
        catch (Exception ee)	
        {			
            
            //Mark all rcpts as failed
            for(int i=0;i<allRcpts.length;i++)
            {                
                // A broken session fails every recipient, each with the same exception message.
                vecFailedAddr.add(allRcpts[i]);
                vecFaildReason.add(ee.getMessage());                    
            }                    
        }

        if(vecFailedAddr.size()>0) {

            EmailAddress[] response=new EmailAddress[vecFailedAddr.size()];
            vecFailedAddr.toArray(response);

            String reason[]=new String[vecFaildReason.size()];
            vecFaildReason.toArray(reason);                
            throw new MailException(response,reason);       	    
        }

    }
    
	/**
	 * Splits recipients into lists that share a domain, keeping first-seen order. For a@x, b@y,
	 * c@x the result is [[a, c], [b]]. Domains are matched with String.equals, so case counts.
	 */
	private static Vector groupByDomain(EmailAddress[] rcpt) {
		Vector vecMain=new Vector();
		
		for(int i=0;i<rcpt.length;i++) {
			int pos=0;
			for(;pos<vecMain.size();pos++) 
            {
				Vector obj=(Vector)vecMain.elementAt(pos);
				if(( (EmailAddress)obj.elementAt(0)).domain.equals(rcpt[i].domain))
				{
					//Add to same group
					obj.add(rcpt[i]);
					break;
				}	
			}
			if(pos==vecMain.size()) {
				//Add a new group
				Vector obj=new Vector();
				obj.add(rcpt[i]);
				vecMain.add(obj);
				
			}			
		}
		
		return(vecMain);
	}
	
	/**
	 * Runs one SMTP session: greeting, optional STARTTLS and login, sender, recipients, message
	 * data, then quit. Any unexpected reply code throws a plain Exception built from strings[52]
	 * and the server line. Recipients rejected with 550 are collected; if all are rejected it
	 * throws before DATA, otherwise it throws after a completed send.
	 */
	private static void deliver(Message msg,EmailAddress[] rcpt,String mailServer,String smtpUsername,String smtpPassword,int socketTimeoutInMillis) throws SMTPAuthException,MailException,Exception {
		LTLoader.loadLT(strings[47]);
	         
		
		// Nothing to send, so no connection is opened.
		if(rcpt==null || rcpt.length < 1) return;
		Vector vecFailedAddr=new Vector();
		Vector vecFaildReason=new Vector();
		
		
		// Created outside the try so that the finally block can close it on every path, including
		// a failed connect.
		Socket sk=new Socket();
		try
		{
			sk.connect(new InetSocketAddress(mailServer,SMTP_PORT),socketTimeoutInMillis);
			InputStream inS=sk.getInputStream();
			OutputStream outS=sk.getOutputStream();
		
		
			//Read hellow line
			String line=readLine(inS);
			// Multi-line replies repeat the code with a dash after it; only the last line decides
			// the result.
			while(!isFinalLine(line))	{
				line=readLine(inS);
			}
			int code=replyCode(line);

		
			if(code!=220)
			{
				throw new Exception(strings[52]+ line);
			}
		
			//Send greeting
			outS.write((strings[54] + msg.returnPath.domain + strings[8]).getBytes(strings[7]));
			outS.flush();
			line=readLine(inS);
			while(!isFinalLine(line))
			{
				line=readLine(inS);
			}
			code=replyCode(line);
			// The greeting is sent a second time when the first gets anything but 250, and a
			// second failure ends the session.
			if(code!=250)				
			{
				//Greeting not accepted, send it once more
	            outS.write((strings[54] + msg.returnPath.domain + strings[8]).getBytes(strings[7]));
	            outS.flush();                
				line=readLine(inS);
				while(!isFinalLine(line))
				{
					line=readLine(inS);
				}
				code=replyCode(line);
				if(code!=250)				
				{
					throw new Exception(strings[52]+ line);
				}
			}
        
			//Check for authentication, over TLS so that the credentials are not sent in clear
			if(smtpUsername!=null && smtpPassword!=null)
			{				
				// Credentials are sent only after the connection has switched to TLS; a server
				// that does not answer 220 aborts the send with SMTPAuthException.
				outS.write("STARTTLS\r\n".getBytes(strings[7]));
				outS.flush();
				line=readLine(inS);
				while(!isFinalLine(line))
				{
					line=readLine(inS);
				}
				if(replyCode(line)!=220)
				{
					throw new SMTPAuthException("The server offers no TLS to send the credentials over: " + line);
				}
				// Layers TLS over the open socket. The streams are replaced below, so every later
				// command travels encrypted.
				SSLSocket tls=(SSLSocket)((SSLSocketFactory)SSLSocketFactory.getDefault()).createSocket(sk,mailServer,SMTP_PORT,true);
				SSLParameters tlsParameters=tls.getSSLParameters();
				// HTTPS endpoint identification makes the handshake check the certificate against
				// mailServer.
				tlsParameters.setEndpointIdentificationAlgorithm("HTTPS");
				tls.setSSLParameters(tlsParameters);
				tls.startHandshake();
				inS=tls.getInputStream();
				outS=tls.getOutputStream();

				//Greet once more over TLS
				outS.write((strings[54] + msg.returnPath.domain + strings[8]).getBytes(strings[7]));
				outS.flush();
				line=readLine(inS);
				while(!isFinalLine(line))
				{
					line=readLine(inS);
				}
				// SMTP over TLS starts a fresh session state, so the greeting must be repeated
				// before login.
				code=replyCode(line);
				if(code!=250)
				{
					throw new Exception(strings[52]+ line);
				}

				// Names are turned into bytes with the platform default charset.
				if(!authenticateLogin(inS,outS,smtpUsername.getBytes(),smtpPassword.getBytes()))
				{
					throw new SMTPAuthException(strings[46]);				
				}
			}
		
			//Send the sender and check for OK
			outS.write((strings[49] + msg.returnPath.emailId + strings[53]).getBytes(strings[7]));
			outS.flush();
		
			//Read OK or not
			line=readLine(inS);
        
			while(!isFinalLine(line))
			{
				line=readLine(inS);
			}
			code=replyCode(line);            
			// Only 250 accepts the sender; any other reply ends the session.
			switch(code)
			{
				case 250:
					break;
				default:
					throw new Exception(strings[52]+ line);
			}
		
			//Send each recipient and check for OK
			for ( int i=0;i<rcpt.length;i++)
			{	
				outS.write((strings[50] + rcpt[i].emailId + strings[53]).getBytes(strings[7]));
				outS.flush();
		
				//Read OK or not
				line=readLine(inS);
				while(!isFinalLine(line))
				{
					line=readLine(inS);
				}			
			
				code=replyCode(line);				
	            // 550 rejects just this recipient and the loop goes on; any other non-250 code
	            // aborts the whole session.
	            switch(code)
				{
					case 250:
						break;
	                case 550:                    
						vecFailedAddr.add(rcpt[i]);
						vecFaildReason.add(line);                        
	                    break;    
					
					default:
					    throw new Exception(strings[52]+ line);
				}                        
			}		
			// When every recipient was rejected, no message data is sent at all.
			if(vecFailedAddr.size() == rcpt.length) {
				//No recipient was accepted by this mail server
	            EmailAddress[] response=new EmailAddress[vecFailedAddr.size()];
				vecFailedAddr.toArray(response);
				String reason[]=new String[vecFaildReason.size()];
				vecFaildReason.toArray(reason);		    
	            throw new MailException(response,reason);
			}
		
		
			//Now send body
			//Start the message data and check for ready
			outS.write((strings[48]).getBytes(strings[7]));
			outS.flush();
		
			//Read OK or not
			line=readLine(inS);
			while(!isFinalLine(line))
			{
				line=readLine(inS);
			}
			// 354 is the server's go-ahead to stream the message content.
			code=replyCode(line);
			if(code!=354)
			{
				throw new Exception(strings[52]+ line);
			}
		
		
			//Dump Headers
			writeHeaders(outS,msg);
		
			//Dump Body
			writeBody(outS,msg);
		
			//Dump Attachments
			writeAttachments(outS,msg);

		
			//End the message data
			outS.write((strings[45]).getBytes(strings[7]));
			outS.flush();
		
			//Read OK or not
			line=readLine(inS);
			while(!isFinalLine(line))
			{
				line=readLine(inS);
			}
			code=replyCode(line);
			// 250 here means the server accepted the message for the recipients that were not
			// rejected.
			if(code!=250)
			{
				throw new Exception(strings[52]+ line);
			}
		
			//Close the session
			outS.write((strings[51]).getBytes(strings[7]));
			outS.flush();		
		
			//Read OK or not
			line=readLine(inS);
			while(!isFinalLine(line))
			{
				line=readLine(inS);
			}
			code=replyCode(line);
			// 221 confirms the server is closing the session.
			if(code!=221) //Service closing trans channel
			{
				throw new Exception(strings[52]+ line);
			}
			// The message went out to the accepted recipients, but the rejected ones are still
			// reported to the caller.
			if(vecFailedAddr.size()>0)
	        {
	            EmailAddress[] response=new EmailAddress[vecFailedAddr.size()];
				vecFailedAddr.toArray(response);
            
				String reason[]=new String[vecFaildReason.size()];
				vecFaildReason.toArray(reason);			        
	            throw new MailException(response,reason);            
	        }        
		    return;
		}
		finally
		{
			// Closes the TCP socket whether the session finished or threw.
			sk.close();
		}
	}
	
	/**
	 * Returns true only when the server answers 334 to the opening command and then 235 to the
	 * credentials. Any other code returns false, which deliver turns into SMTPAuthException.
	 */
	private static boolean authenticateLogin(InputStream inS,OutputStream outS,byte[] userName,byte[] password) throws Exception
	{

		outS.write((strings[44]).getBytes(strings[7]));
		outS.flush();
		String line=readLine(inS);
		while(!isFinalLine(line))
		{
			line=readLine(inS);
		}
		int code=replyCode(line);
		if(code!=334) 
		{			
			return(false);	
		}		
		
		// Payload follows the SASL PLAIN layout: a zero byte, the user name, a zero byte, the
		// password. User "ab" with password "cd" gives the 6 bytes 0 a b 0 c d, which are then
		// Base64 encoded.
		byte[] serverString=new byte[userName.length+password.length+2];
		int n=0;
		serverString[n++]=0;
		for(int i=0;i<userName.length;i++)
		{
			serverString[n++]=userName[i];
		}
		serverString[n++]=0;
		for(int i=0;i<password.length;i++)
		{
			serverString[n++]=password[i];
		}
		
		
		outS.write(Base64.getEncoder().encode(serverString));
		outS.write((strings[8]).getBytes(strings[7]));
		outS.flush();
		
		
		line=readLine(inS);
		while(!isFinalLine(line))
		{
			line=readLine(inS);
		}
		code=replyCode(line);
		if(code!=235) 
		{
			return(false);	
		}

		
		return(true);	
	}
	
	
	/**
	 * Takes the first three characters as the code. "250 OK" gives 250; a line too short or not
	 * numeric, such as the empty string at end of stream, gives 500 and so fails every check.
	 */
	private static int replyCode(String s)
	{
		try
		{
			return(Integer.parseInt(s.substring(0,3)));			
		}
		catch (Exception e)
		{
			return(500);
		}
			
	}
	
	/**
	 * The fourth character decides. "250-SIZE" continues a reply, while "250 OK" or a bare "250"
	 * followed by CR or LF ends it. Lines of three characters or fewer count as final, and any
	 * other character throws.
	 */
	private static boolean isFinalLine(String s) throws Exception
	{
	    char c=s.length()>3?s.charAt(3):' ';	    
		if(c==' '||c=='\r'||c=='\n')
		{
			return(true);
		}
		else if(c=='-')
		{
			return(false);
		}
		else
		{
			throw new Exception(strings[27]);
		}
		
	}
	/**
	 * Reads bytes up to and including LF, flushing the 1000-byte buffer into the result each time
	 * it fills, so long lines are kept whole. It returns "" when the stream ends at once, and
	 * bytes are decoded with the platform default charset.
	 */
	private static String readLine(InputStream inS) throws java.io.IOException
	{
		String sRead="";
		byte[] buf=new byte[1000];
		int i=0;
		int curByte;
		while((curByte=inS.read())!=-1)
		{
			buf[i++]=(byte)(curByte&0x000000ff);
			if(buf[i-1]==10)
			{
				sRead+=new String(buf,0,i);
				break;
			}
			if(i==1000)
			{
				sRead+=new String(buf,0,i);
				i=0;
			}
		}		
		
		return(sRead);				
	}	
	
	/**
	 * Writes the return path, From, Reply-To, To, Cc, Subject and Date lines, followed by the
	 * multipart content-type line that carries boundary. It must run after the 354 reply and
	 * before writeBody.
	 */
	private static void writeHeaders(OutputStream outS,Message msg) throws java.io.IOException
	{
		String headers="";
		headers=strings[28] + new String(msg.returnPath.getEncodedBytes(),strings[7]) + strings[8];
		outS.write(headers.getBytes(strings[7]));

		headers=strings[32] + new String(msg.from.getEncodedBytes(),strings[7]) + strings[8];
		outS.write(headers.getBytes(strings[7]));
				
	    headers=strings[37] + new String(msg.replyTo.getEncodedBytes(),strings[7]) + strings[8];
	    outS.write(headers.getBytes(strings[7]));

		// Addresses are joined with the separator at index 35, and the To line is skipped when
		// there are no To addresses.
		headers=strings[30];
		
		if((msg.to!=null) && msg.to.length>0)
		{
			for(int i=0;i<msg.to.length;i++)
			{
				headers+=new String(msg.to[i].getEncodedBytes(),strings[7]);					

				if(i<msg.to.length-1)
					headers+=strings[35];					
			}
			headers+=strings[8];
			outS.write(headers.getBytes(strings[7]));
		}
		
		if((msg.cc!=null) && msg.cc.length>0)
		{
			headers=strings[36];
			for(int i=0;i<msg.cc.length;i++)
			{
				headers+=new String(msg.cc[i].getEncodedBytes(),strings[7]);					

				if(i<msg.cc.length-1)
					headers+=strings[40];					
			}
			headers+=strings[8];
			outS.write(headers.getBytes(strings[7]));
		}
        
        // A blank or whitespace-only subject writes no Subject line.
        if(msg.subject!=null && !msg.subject.trim().equals("")) {
            headers=strings[31];
            headers+=encodeHeader(msg.subject,msg.charset);
            headers+=strings[8];
            outS.write(headers.getBytes(strings[7]));
        }

        // The English locale keeps day and month names the same whatever the default locale is;
        // the time zone comes from the message's own calendar.
        java.text.SimpleDateFormat formatter=new java.text.SimpleDateFormat(strings[38],Locale.ENGLISH);
        formatter.setTimeZone(msg.dateTime.getTimeZone());
        
        headers=strings[34]+formatter.format(msg.dateTime.getTime())+strings[8];
        
        outS.write(headers.getBytes(strings[7]));
        
        headers=strings[39];
        outS.write(headers.getBytes(strings[7]));

		// The boundary written here must match the one used to open each part in writeBody and
		// writeAttachments.
		headers=strings[29]+boundary+strings[26];
		
		outS.write(headers.getBytes(strings[7]));		

		headers=strings[33];
		
		outS.write(headers.getBytes(strings[7]));
		outS.flush();
				
	}
	
    /**
     * Returns str unchanged when the charset, trimmed and lowercased, equals entry 16. Otherwise
     * it wraps the Base64 of str's bytes in that charset with entries 43, 41 and 42 around the
     * charset name. For example, "Hi" as bytes 0x48 0x69 encodes to "SGk=".
     */
    private static String encodeHeader(String str,String charSet) throws java.io.IOException {
        if (charSet.trim().toLowerCase(Locale.ENGLISH).equals(strings[16]))
            return str;
        byte[] b = str.getBytes(charSet);
        StringBuffer ret = new StringBuffer();
        ret.append(strings[43]);
        ret.append(charSet);
        ret.append(strings[41]);
        ret.append(Base64.getEncoder().encodeToString(b));
        ret.append(strings[42]);
        return ret.toString();
    }    
    
    
	/**
	 * Writes the first MIME part holding the message text, opened with the shared boundary.
	 */
	private static void writeBody(OutputStream outS,Message msg) throws java.io.IOException
	{
		String body="";
		boolean useMessageEncoder=false;
        outS.write((strings[11]+boundary+strings[8]).getBytes(strings[7]));
        		
        // The default content type is entry 10; a message containing the text in entry 13 or entry
        // 14 switches to entry 5.
        String fileType=strings[10];
        if(msg.message.indexOf(strings[13])>=0 || msg.message.indexOf(strings[14])>=0)
        {
            fileType=strings[5];

        }
            
		// This branch matches the encodeHeader test but does not trim, and it encodes the text
		// with MessageEncoder using the index 7 charset.
		if(msg.charset.toLowerCase(Locale.ENGLISH).equals(strings[16]))
		{
			useMessageEncoder=true;
		}
		
		if(useMessageEncoder)
		{			 	
            body=strings[4] + fileType + strings[15] ;			

		    outS.write(body.getBytes(strings[7]));
		    body=strings[12];			
		    outS.write(body.getBytes(strings[7]));

			byte[] textMessBa=msg.message.getBytes(strings[7]);        
			outS.write(MessageEncoder.encode(textMessBa));	            
            outS.flush();        
            return;
        }
		
        //Write the text in the message's charset
        body=strings[4] + fileType + strings[6] + msg.charset + strings[8] ;					
        outS.write(body.getBytes(strings[7]));
	    body=strings[9];			
	    outS.write(body.getBytes(strings[7]));		    
		// Other charsets declare the charset in the part header, encode the text in it, and Base64
		// it.
		byte[] textMessBa=msg.message.getBytes(msg.charset);        
		outS.write(Base64Encoder.encode(textMessBa,textMessBa.length));
		outS.flush();
	    
	}
	
	/**
	 * Writes one MIME part per attachment with its type, file name and Base64 data, then the
	 * closing boundary that ends the message content.
	 */
	private static void writeAttachments(OutputStream outS,Message msg) throws java.io.IOException
	{		
		String body="";		
		File[] atts=msg.getAttachments();
		for(int i=0;i<atts.length;i++)
		{
		    File curFile=atts[i];		    		    
	        body=strings[21]+boundary+strings[8];		
			outS.write(body.getBytes(strings[7]));

			String fileName=curFile.getName();			
			String mimeType;
			//Mime type
			if(fileName.indexOf("")<0)
			{
				mimeType=MIMETypes.getMimeType("");
			}
			else if(fileName.indexOf("")>0) 
			{
				String ext="";
				if(fileName.indexOf("")<(fileName.length()-2))
				{
					ext=fileName.substring(fileName.indexOf("")+1).toLowerCase(Locale.ENGLISH);
				}	
				
				mimeType=MIMETypes.getMimeType(ext);		
			}
			else
			{
				mimeType=MIMETypes.getMimeType("");
			}
			
			
			
			body=strings[4] + mimeType + strings[18];
			outS.write(body.getBytes(strings[7]));

			body=strings[24]+fileName+strings[26];
			outS.write(body.getBytes(strings[7]));

			body=strings[17];
			outS.write(body.getBytes(strings[7]));
			body=strings[23];
			outS.write(body.getBytes(strings[7]));			
			

			body=strings[20]+fileName+strings[25];
			outS.write(body.getBytes(strings[7]));

			// 5700 is a multiple of 3, so a full chunk encodes to Base64 with no padding in the
			// middle of the stream.
			byte[] fDataCache=new byte[5700];
			int total=0;
			
			FileInputStream fIn=new FileInputStream(curFile);
			try
			{
				while((total=fIn.read(fDataCache))>0)			
				{	
					outS.write(Base64Encoder.encode(fDataCache,total));
				
				}
			}
			finally
			{
				fIn.close();
			}

			body=strings[8];
			outS.write(body.getBytes(strings[7]));					
		}

		
		// The closing boundary marks the last part; it must come after every attachment, even when
		// there are none.
		body=strings[22]+boundary+strings[19];
		
		outS.write(body.getBytes(strings[7]));
		outS.flush();
	}

	/**
	 * XORs each character with 51, but only when the input has fewer than two characters; longer
	 * input is returned as its plain char array.
	 */
	private static char[] decodeChars(String str)
	{
	        char chars[] = str.toCharArray();
	        if(chars.length < 2) {
	        	for(int i=0;i<chars.length;i++) {
	        		chars[i] = (char) (chars[i]^51);
	        	}
	        }
	        
	        return chars;
	}

	/**
	 * XORs each character with one of five keys picked by its position modulo 5, so position 7
	 * uses the third key. The result is interned, so equal table entries share one String
	 * instance.
	 */
	private static String decodeString(char cs[])
	{
	        StringBuffer buf = new StringBuffer();
	        int i = 0;
	        char as[] = cs;
	        do
	        {
	            if(i >= as.length) {
	                break;
	            }
	            
	            char ch = as[i];
	            switch(i % 5) {
	                case 0:
	                    ch = (char)(ch^95);
	                    break;

	                case 1:
	                    ch = (char)(ch^87);
	                    break;

	                case 2:
	                    ch = (char)(ch^7);
	                    break;

	                case 3:
	                    ch = (char)(ch^10);
	                    break;

	                default:
	                    ch = (char)(ch^51);
	                    break;
	            }
	            buf.append(ch);
	            i++;
	        } while(true);
	        return buf.toString().intern();
	    }
}
