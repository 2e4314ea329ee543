package com.fenrafen.net.dns;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

/**
Do a DNS lookup using the DNS query and response packet classes.
*/
public class DNSLookup {

    /**
    A type query. Used to get an IPv4 address. 
    */
    public static final int QTYPE_A       =1;
    /**
    NS type query. Used to get a name server. 
    */public static final int QTYPE_NS      =2;
    /**
    CNAME type query. Used to get a canonical name. 
    */public static final int QTYPE_CNAME   =5;
    /**
    SOA type query. Used to get authority information. 
    */public static final int QTYPE_SOA     =6;
    /**
    WKS type query. Used to get a well known service. 
    */public static final int QTYPE_WKS     =11;
    /**
    PTR type query. Used to get a hostname for a given IP address. 
    */public static final int QTYPE_PTR     =12;
    /**
    MX type query. Used to get an email server. 
    */public static final int QTYPE_MX      =15;
    /**
    AAAA type query. Used to get an IPv6 address. 
    */public static final int QTYPE_AAAA    =28;
    /**
    A6 type query. Used to get an IPv6 address. 
    */public static final int QTYPE_A6      =38;
    /**
    ANY type query.
    */public static final int QTYPE_ANY     =255;

    

    /**
    IN class query. Class used most of the time to get info.
     */
    public static final int QCLASS_IN     =1;
    /**
    CHAOS class query.
     */
    public static final int QCLASS_CHAOS  =3;
    /**
    HESIOD class query.
     */
    public static final int QCLASS_HESIOD =4;
    /**
    ANY class query.
     */
    public static final int QCLASS_ANY    =255;
    

    /**
    The size of the buffer used to receive the response packet.
     */
    public static int INTERNAL_BUFFER = 5024;

    /**
    The array of all answer ResourceRecord's.
     */
    private ResourceRecord[] answerRecords;

    /**
    The array of all authority ResourceRecord's.
     */
    private ResourceRecord[] authorityRecords;

    /**
    The array of all additional ResourceRecord's.
     */
    private ResourceRecord[] additionalRecords;


    /**
    The array of all QuestionRecord's. Should only be one.
     */
    private QuestionRecord[] questionRecords;


    /**
    The array of all A6Record's.
     */
    private A6Record[] a6Records;

    /**
    The array of all AAAARecord's.
     */
    private AAAARecord[] aaaaRecords;

    /**
    The array of all ARecord's.
     */
    private ARecord[] aRecords;

    /**
    The array of all CNAMERecord's.
     */
    private CNAMERecord[] cnameRecords;

    /**
    The array of all MXRecord's.
     */
    private MXRecord[] mxRecords;

    /**
    The array of all NSRecord's.
     */
    private NSRecord[] nsRecords;

    /**
    The array of all PTRRecord's.
     */
    private PTRRecord[] ptrRecords;

    /**
    The array of all SOARecord's.
     */
    private SOARecord[] soaRecords;

    /**
    The array of all WKSRecord's.
     */
    private WKSRecord[] wksRecords;


    
    /**
    Creates a new DNS lookup object.

    @param domain  The domain name(or address) to get information about. 
    @param queryType  The type of query to use. Examples are
    DNSLookup.QTYPE_A, DNSLookup.QTYPE_WKS, DNSLookup.QTYPE_PTR, etc.
    @param queryClass The class of query to use. These are almost
    always DNSLookup.QCLASS_IN.
    @param timeout  The time to wait for a response.
    @param serverName The name of the server to query. Defaults to
    the first server of FindNameServer.getServers() if null.
    */
    public DNSLookup(String domain, int queryType, int queryClass,
                     int timeout, String serverName) throws Exception {
        // If not given, use default name server
        if (serverName == null) {
            String[] names = FindNameServer.getServers();
            if (names.length < 1) 
                throw new Exception(stringTable[2]);
            serverName = names[0];
        }

        // For PTR queries whose name lacks the expected ending,
        // reverse the name's parts and append a suffix
        if (queryType == QTYPE_PTR && 
            !domain.toLowerCase(Locale.ENGLISH).endsWith(stringTable[3]) ) 
            {
            Vector<String> items = new Vector<String>();
            StringTokenizer st = new StringTokenizer(domain,
                                                     "");
            while (st.hasMoreTokens()) {
                items.insertElementAt(st.nextToken(), 0);
            }
            domain = "";
            for (int i=0; i<items.size(); i++) 
                domain += items.elementAt(i) + "";

            // Terminate
            domain += stringTable[0];

        }
        
        // Setup query
        DNSQueryPacket queryPacket = new DNSQueryPacket();
        queryPacket.setQueryDomainName(domain, stringTable[1]);
        queryPacket.setQueryType(queryType);
        queryPacket.setQueryClass(queryClass);

        byte[] packet = queryPacket.getBytes();
        DatagramPacket sendPacket = 
            new DatagramPacket(packet, packet.length, 
                               InetAddress.getByName(serverName), 53);
        

        byte[] buf = new byte[INTERNAL_BUFFER];
        DatagramPacket inpacket = new DatagramPacket(buf, buf.length);

        // Send
        DatagramSocket dsocket = new DatagramSocket();
        try {
            dsocket.setSoTimeout(timeout);
            dsocket.send(sendPacket);

            // Receive
            dsocket.receive(inpacket);
        } finally {
            dsocket.close();
        }
        byte[] responseBytes = inpacket.getData();

        // Make result class
        DnsMessage result = 
            new DnsMessage(responseBytes, 
                                  inpacket.getLength());
        questionRecords = result.getQuestionRecords();


        // Parse
        Vector<A6Record>    vA6 = new Vector<A6Record>();
        Vector<AAAARecord>    vAAAA = new Vector<AAAARecord>();
        Vector<ARecord>     vA = new Vector<ARecord>();
        Vector<CNAMERecord> vCNAME = new Vector<CNAMERecord>();
        Vector<MXRecord>    vMX = new Vector<MXRecord>();
        Vector<NSRecord>    vNS = new Vector<NSRecord>();
        Vector<PTRRecord>   vPTR = new Vector<PTRRecord>();
        Vector<SOARecord>   vSOA = new Vector<SOARecord>();
        Vector<WKSRecord>   vWKS = new Vector<WKSRecord>();
        answerRecords = result.getAnswerRecords();
        for (int i=0; i<answerRecords.length; i++) {
            if (answerRecords[i] instanceof ARecord) 
                vA.add((ARecord)answerRecords[i]);
            else if (answerRecords[i] instanceof MXRecord) 
                vMX.add((MXRecord)answerRecords[i]);
            else if (answerRecords[i] instanceof PTRRecord) 
                vPTR.add((PTRRecord)answerRecords[i]);
            else if (answerRecords[i] instanceof NSRecord) 
                vNS.add((NSRecord)answerRecords[i]);
            else if (answerRecords[i] instanceof SOARecord) 
                vSOA.add((SOARecord)answerRecords[i]);
            else if (answerRecords[i] instanceof CNAMERecord) 
                vCNAME.add((CNAMERecord)answerRecords[i]);
            else if (answerRecords[i] instanceof A6Record) 
                vA6.add((A6Record)answerRecords[i]);
            else if (answerRecords[i] instanceof AAAARecord) 
                vAAAA.add((AAAARecord)answerRecords[i]);
            else if (answerRecords[i] instanceof WKSRecord) 
                vWKS.add((WKSRecord)answerRecords[i]);
        }
        authorityRecords = result.getNameServerRecords();
        for (int i=0; i<authorityRecords.length; i++) {
            if (authorityRecords[i] instanceof ARecord) 
                vA.add((ARecord)authorityRecords[i]);
            else if (authorityRecords[i] instanceof MXRecord) 
                vMX.add((MXRecord)authorityRecords[i]);
            else if (authorityRecords[i] instanceof PTRRecord) 
                vPTR.add((PTRRecord)authorityRecords[i]);
            else if (authorityRecords[i] instanceof NSRecord) 
                vNS.add((NSRecord)authorityRecords[i]);
            else if (authorityRecords[i] instanceof SOARecord) 
                vSOA.add((SOARecord)authorityRecords[i]);
            else if (authorityRecords[i] instanceof CNAMERecord) 
                vCNAME.add((CNAMERecord)authorityRecords[i]);
            else if (authorityRecords[i] instanceof A6Record) 
                vA6.add((A6Record)authorityRecords[i]);
            else if (authorityRecords[i] instanceof AAAARecord) 
                vAAAA.add((AAAARecord)authorityRecords[i]);
            else if (authorityRecords[i] instanceof WKSRecord) 
                vWKS.add((WKSRecord)authorityRecords[i]);
        }
        additionalRecords = result.getAdditionalRecords();
        for (int i=0; i<additionalRecords.length; i++) {
            if (this.additionalRecords[i] instanceof ARecord) 
                vA.add((ARecord)additionalRecords[i]);
            else if (additionalRecords[i] instanceof MXRecord) 
                vMX.add((MXRecord)additionalRecords[i]);
            else if (additionalRecords[i] instanceof PTRRecord) 
                vPTR.add((PTRRecord)additionalRecords[i]);
            else if (additionalRecords[i] instanceof NSRecord) 
                vNS.add((NSRecord)additionalRecords[i]);
            else if (additionalRecords[i] instanceof SOARecord) 
                vSOA.add((SOARecord)additionalRecords[i]);
            else if (additionalRecords[i] instanceof CNAMERecord) 
                vCNAME.add((CNAMERecord)additionalRecords[i]);
            else if (additionalRecords[i] instanceof A6Record) 
                vA6.add((A6Record)additionalRecords[i]);
            else if (additionalRecords[i] instanceof AAAARecord) 
                vAAAA.add((AAAARecord)additionalRecords[i]);
            else if (additionalRecords[i] instanceof WKSRecord) 
                vWKS.add((WKSRecord)additionalRecords[i]);
        }
        a6Records = 
            vA6.toArray(new A6Record[vA6.size()]);
        aaaaRecords = 
            vAAAA.toArray(new AAAARecord[vAAAA.size()]);
        this.aRecords = 
            vA.toArray(new ARecord[vA.size()]);
        cnameRecords = 
            vCNAME.toArray(new CNAMERecord[vCNAME.size()]);
        mxRecords = 
            vMX.toArray(new MXRecord[vMX.size()]);
        nsRecords = 
            vNS.toArray(new NSRecord[vNS.size()]);
        ptrRecords = 
            vPTR.toArray(new PTRRecord[vPTR.size()]);
        soaRecords = 
            vSOA.toArray(new SOARecord[vSOA.size()]);
        wksRecords = 
            vWKS.toArray(new WKSRecord[vWKS.size()]);

    }

    /**
    Returns the first question record as a QuestionRecord object,
    or null if there is none.
    
    @return  The QuestionRecord with the question.
    */
    public QuestionRecord getQuestionRecord() {
        if (questionRecords.length < 1) 
            return null;
        return questionRecords[0];
    }


    /**
    Returns the answer record array as a ResourceRecord array. Will
    be any valid records returned by the DNS query. These might be
    SOARecord objects, CNAMERecord objects, etc. Compare the return
    type(using "instanceof") or use the specific methods below to get
    a specific type.

    @return The array of ResourceRecord's.
     */
    public ResourceRecord[] getAnswerRecords() {
        return answerRecords;
    }


    /**
    Returns the authority record array as a ResourceRecord array. 
    Will be any valid records returned by the DNS authority. These might be
    SOARecord objects, CNAMERecord objects, etc. Compare the return
    type(using "instanceof") or use the specific methods below to get
    a specific type.

    @return The array of ResourceRecord's.
     */
    public ResourceRecord[] getAuthorityRecords() {
        return authorityRecords;
    }

    
    /**
    Returns the additional record array as a ResourceRecord array. 
    Will be any valid records returned by the DNS query. These might be
    SOARecord objects, CNAMERecord objects, etc. Compare the return
    type(using "instanceof") or use the specific methods below to get
    a specific type.

    @return The array of ResourceRecord's.
     */
    public ResourceRecord[] getAdditionalRecords() {
        return additionalRecords;
    }


    /**
    Returns all A6 IPv6 address records parsed from this query.
    
    @return      The array of A6Record's parsed.
    */
    public A6Record[]   getA6Records()      {return a6Records;}

    /**
    Returns all AAAA IPv6 address records parsed from this query.
    
    @return      The array of AAAARecord's parsed.
    */
    public AAAARecord[] getAAAARecords()    {return aaaaRecords;}

    /**
    Returns all four byte IP address records parsed from this query.
    
    @return      The array of ARecord's parsed.
    */
    public ARecord[]    getARecords()       {return aRecords;}

    /**
    Returns all canonical name records parsed from this query.
    
    @return      The array of CNAMERecord's parsed.
    */
    public CNAMERecord[] getCNAMERecords()  {return cnameRecords;}

    /**
    Returns all mail record exchange records parsed from this query.
    
    @return      The array of MXRecord's parsed.
    */
    public MXRecord[]   getMXRecords()      {return mxRecords;}

    /**
    Returns all name server records parsed from this query.
    
    @return      The array of NSRecord's parsed.
    */
    public NSRecord[]   getNSRecords()      {return nsRecords;}

    /**
    Returns all hostname records parsed from this query.
    
    @return      The array of PTRRecord's parsed.
    */
    public PTRRecord[]  getPTRRecords()     {return ptrRecords;}

    /**
    Returns all authority records parsed from this query.
    
    @return      The array of SOARecord's parsed.
    */
    public SOARecord[]  getSOARecords()     {return soaRecords;}

    /**
    Returns all well known service records parsed from this query.
    
    @return      The array of WKSRecord's parsed.
    */
    public WKSRecord[]  getWKSRecords()     {return wksRecords;}



    private static String[] stringTable;

    static {
        String[] presentInt = new String[4];
        char[] strBuf = "".toCharArray();
        for (int fnn = 0; fnn < strBuf.length; fnn++) {
            strBuf[fnn] = (char)(strBuf[fnn] ^ (fnn%5==0?61:(fnn%5==1?26:(fnn%5==2?3:(fnn%5==3? 60:55)))));
        }
        presentInt[(int)0] = (new String(strBuf)).intern();
        strBuf = "".toCharArray();
        for (int fnn = 0; fnn < strBuf.length; fnn++) {
            strBuf[fnn] = (char)(strBuf[fnn] ^ (fnn%5==0?61:(fnn%5==1?26:(fnn%5==2?3:(fnn%5==3? 60:55)))));
        }
        presentInt[(int)1] = (new String(strBuf)).intern();
        strBuf = "".toCharArray();
        for (int fnn = 0; fnn < strBuf.length; fnn++) {
            strBuf[fnn] = (char)(strBuf[fnn] ^ (fnn%5==0?61:(fnn%5==1?26:(fnn%5==2?3:(fnn%5==3? 60:55)))));
        }
        presentInt[(int)2] = (new String(strBuf)).intern();
        strBuf = "".toCharArray();
        for (int fnn = 0; fnn < strBuf.length; fnn++) {
            strBuf[fnn] = (char)(strBuf[fnn] ^ (fnn%5==0?61:(fnn%5==1?26:(fnn%5==2?3:(fnn%5==3? 60:55)))));
        }
        presentInt[(int)3] = (new String(strBuf)).intern();
        stringTable = presentInt;
    }
        
}
