/*
 * Parses a DNS response held in raw bytes into its header fields and its four record sections. The
 * constructor copies the bytes and rejects anything that is not a response. It then walks the
 * sections in wire order with the shared cursor pos, calling readQuestion for each question and
 * readRecord for each answer, authority and additional record. Both readers decode names with
 * readName, which never moves pos, so each one skips the encoded name itself afterwards. Header
 * getters read fixed offsets in data directly and need no cursor.
 */
package com.fenrafen.net.dns;

import java.net.InetAddress;
import java.util.Vector;

/**
 * All parsing happens in the constructor; the section getters only return the arrays it built.
 */
class DnsMessage {
    /**
     * Private copy of the first length bytes of the message; every offset used by the readers
     * indexes into it.
     */
    byte[] data = null;
    /**
     * Read cursor shared by readQuestion and readRecord; each leaves it on the first byte after
     * what it consumed, so the next call continues from there.
     */
    int pos = 0;
    QuestionRecord[] questions;
    ResourceRecord[] answers;
    ResourceRecord[] nameServers;
    ResourceRecord[] additional;

    public
    DnsMessage(byte[] message, int length)
            throws
            Exception {
        super();
        data = new byte[ length ];
        // Copies exactly length bytes, so any bytes past length in the caller's buffer are
        // ignored.
        System.arraycopy( message , 0 , data , 0 , length );

        // Only responses (QR bit set) are parsed; a query raises an exception before any section
        // is read.
        if( !getResponseBit() )
            throw new Exception( strings[ 0 ] );

        int count = getQuestionCount();
        // The header is a fixed 12 bytes, so the question section starts at offset 12.
        pos = 12;
        Vector tmp = new Vector();

        for( int i = 0 ; i < count ; i++ ) {
            // No null check here because readQuestion always returns a record.
            tmp.add( readQuestion() );
        }

        questions = new QuestionRecord[ tmp.size() ];
        tmp.toArray( questions );

        count = getAnswerCount();
        tmp = new Vector();

        for( int i = 0 ; i < count ; i++ ) {
            ResourceRecord rec = readRecord();
            // readRecord returns null for types it does not decode; those are dropped, so answers
            // can hold fewer entries than getAnswerCount() reports.
            if( rec != null )
                tmp.add( rec );
        }

        answers = new ResourceRecord[ tmp.size() ];
        tmp.toArray( answers );

        // Authority records follow the answers on the wire, so this loop depends on the answer
        // loop having moved pos past them.
        count = getNameServerCount();
        tmp = new Vector();

        for( int i = 0 ; i < count ; i++ ) {
            ResourceRecord rec = readRecord();
            if( rec != null )
                tmp.add( rec );
        }

        nameServers = new ResourceRecord[ tmp.size() ];
        tmp.toArray( nameServers );

        count = getAdditionalRecordCount();
        tmp = new Vector();

        for( int i = 0 ; i < count ; i++ ) {
            ResourceRecord rec = readRecord();
            if( rec != null )
                tmp.add( rec );
        }

        additional = new ResourceRecord[ tmp.size() ];
        tmp.toArray( additional );
    }

    public int
    getID() {
        // Big-endian 16-bit value; masking undoes Java's signed bytes, e.g. bytes 0x12 and 0xAB
        // give 0x12AB rather than a negative number.
        return ( ( ( data[ 0 ] << 8 ) & 0xff00 ) | ( data[ 1 ] & 0x00ff ));
    }

    public boolean
    getResponseBit() {
        // QR is the top bit of the third header byte.
        if( ( data[ 2 ] & ( 1 << 7 ) ) == 0 )
            return false;
        else
            return true;
    }

    public int
    getOpCode() {
        // Opcode is bits 6..3 of byte 2; the mask drops the sign bits that >> copies in when QR is
        // set.
        return ( ( data[ 2 ] >> 3 ) & 0x0f );
    }

    public boolean
    getTruncatedBit() {
        // TC is bit 1 of byte 2.
        if( ( ( data[ 2 ] >> 1 ) & 1 ) == 0 )
            return false;
        else
            return true;
    }

    public boolean
    getAuthoritativeAnswerBit() {
        // AA is bit 2 of byte 2.
        if( ( ( data[ 2 ] >> 2 ) & 1 ) == 0 )
            return false;
        else
            return true;
    }

    public boolean
    getRecursionAvailableBit() {
        // RA is the top bit of byte 3.
        if( ( ( data[ 3 ] >> 7 ) & 1 ) == 0 )
            return false;
        else
            return true;
    }

    public int
    getResponseCode() {
        // RCODE is the low four bits of byte 3.
        return ( data[ 3 ] & 0x0f );
    }

    public int
    getQuestionCount() {
        // Section counts are unsigned 16-bit values at bytes 4 to 11, range 0 to 65535.
        return ( ( ( data[ 4 ] << 8 ) & 0xff00 ) | ( data[ 5 ] & 0x00ff ));
    }

    public int
    getAnswerCount() {
        return ( ( ( data[ 6 ] << 8 ) & 0xff00 ) | ( data[ 7 ] & 0x00ff ));
    }

    public int
    getNameServerCount() {
        return ( ( ( data[ 8 ] << 8 ) & 0xff00 ) | ( data[ 9 ] & 0x00ff ));
    }

    public int
    getAdditionalRecordCount() {
        return ( ( ( data[ 10 ] << 8 ) & 0xff00 ) | ( data[ 11 ] & 0x00ff ));
    }

    public QuestionRecord[]
    getQuestionRecords() {
        return questions;
    }

    public ResourceRecord[]
    getAnswerRecords() {
        return answers;
    }

    public ResourceRecord[]
    getNameServerRecords() {
        return nameServers;
    }

    public ResourceRecord[]
    getAdditionalRecords() {
        return additional;
    }

    QuestionRecord
    readQuestion() {
        // readName decodes from pos but leaves it unchanged, so the loop below advances pos past
        // the name.
        String name = readName( pos );

        // skip the encoded name: a compression pointer or labels up to the terminating zero
        do {
            // Either top bit set marks a two-byte compression pointer, which always ends the name.
            if( ( data[ pos ] & 0xC0 ) != 0 ) {
                pos += 2;
                break;
            }
            if( ( 0xff & data[ pos ] ) == 0 ) {
                pos++;
                break;
            }

            // A plain label skips its length byte plus its text, e.g. length 3 moves pos by 4.
            pos += ( 1 + ( 0xff & data[ pos ] ) );
        } while( true );
        // Type and class each take two bytes right after the name.
        int type = ( ( data[ pos ] << 8 ) & 0xff00 ) | ( data[ pos + 1 ] & 0x00ff );
        pos += 2;

        int clazz = ( ( data[ pos ] << 8 ) & 0xff00 ) | ( data[ pos + 1 ] & 0x00ff );
        pos += 2;

        return new QuestionRecord( name , type , clazz );
    }

    ResourceRecord
    readRecord()
            throws
            Exception {
        String name = readName( pos );

        // skip the encoded name: a compression pointer or labels up to the terminating zero
        do {
            if( ( data[ pos ] & 0xC0 ) != 0 ) {
                pos += 2;
                break;
            }
            if( ( 0xff & data[ pos ] ) == 0 ) {
                pos++;
                break;
            }

            pos += ( 1 + ( 0xff & data[ pos ] ) );
        } while( true );
        int type = ( ( data[ pos ] << 8 ) & 0xff00 ) | ( data[ pos + 1 ] & 0x00ff );
        pos += 2;

        int clazz = ( ( data[ pos ] << 8 ) & 0xff00 ) | ( data[ pos + 1 ] & 0x00ff );
        pos += 2;

        // The first byte is widened to long before the shift so a top bit of 1 yields a large
        // positive TTL, e.g. FF 00 00 00 gives 4278190080 instead of a negative int.
        long ttl = ( ( long )( 0xff & data[ pos ] ) << 24 )
                | ( ( 0xff & data[ pos + 1 ] ) << 16 )
                | ( ( 0xff & data[ pos + 2 ] ) << 8 )
                | ( 0xff & data[ pos + 3 ] );
        pos += 4;

        // rdLength is the size of the type-specific data; pos is moved past it once, after the
        // switch.
        int rdLength = ( ( data[ pos ] << 8 ) & 0xff00 ) | ( data[ pos + 1 ] & 0x00ff );
        pos += 2;

        ResourceRecord record = null;

        // Each case reads from pos without advancing it; any type without a case leaves record
        // null.
        switch( type )
        {
            case DNSQuery.QTYPE_MX:
            {
                int preference = ( ( data[ pos ] << 8 ) & 0xff00 ) | ( data[ pos + 1 ] & 0x00ff );
                // The exchange name follows the two-byte preference.
                String exchange = readName( pos + 2 );
                record = new MXRecord( name , type , clazz , ttl , preference ,exchange );
                break;
            }
            case DNSQuery.QTYPE_NS:
            {
                String nameServer = readName( pos );
                record = new NSRecord( name , type , clazz , ttl , nameServer );
                break;
            }
            case DNSQuery.QTYPE_CNAME:
            {
                String cname = readName( pos );
                record = new CNAMERecord( name , type , clazz , ttl , cname );
                break;
            }
            case DNSQuery.QTYPE_PTR:
            {
                String ptr = readName( pos );
                record = new PTRRecord( name , type , clazz , ttl , ptr );
                break;
            }
            case DNSQuery.QTYPE_SOA:
            {
                // A separate index keeps pos on the start of the data so the final pos += rdLength
                // stays correct.
                int tmpIndex = pos;

                String mName = readName( tmpIndex );

                do {
                    if( ( data[ tmpIndex ] & 0xC0 ) != 0 ) {
                        tmpIndex += 2;
                        break;
                    }
                    if( ( 0xff & data[ tmpIndex ] ) == 0 ) {
                        tmpIndex++;
                        break;
                    }

                    tmpIndex += ( 1 + ( 0xff & data[ tmpIndex ] ) );
                } while( true );
                // The responsible-mailbox name starts right after the primary server name just
                // skipped.
                String rName = readName( tmpIndex );

                do {
                    if( ( data[ tmpIndex ] & 0xC0 ) != 0 ) {
                        tmpIndex += 2;
                        break;
                    }
                    if( ( 0xff & data[ tmpIndex ] ) == 0 ) {
                        tmpIndex++;
                        break;
                    }

                    tmpIndex += ( 1 + ( 0xff & data[ tmpIndex ] ) );
                } while( true );

                // Five unsigned 32-bit values follow the two names, read like the TTL.
                long serial = ( ( long )( 0xff & data[ tmpIndex ] ) << 24 )
                        | ( ( 0xff & data[ tmpIndex + 1 ] ) << 16 )
                        | ( ( 0xff & data[ tmpIndex + 2 ] ) << 8 )
                        | ( 0xff & data[ tmpIndex + 3 ] );
                tmpIndex += 4;

                long refresh = ( ( long )( 0xff & data[ tmpIndex ] ) << 24 )
                        | ( ( 0xff & data[ tmpIndex + 1 ] ) << 16 )
                        | ( ( 0xff & data[ tmpIndex + 2 ] ) << 8 )
                        | ( 0xff & data[ tmpIndex + 3 ] );
                tmpIndex += 4;

                long retry = ( ( long )( 0xff & data[ tmpIndex ] ) << 24 )
                        | ( ( 0xff & data[ tmpIndex + 1 ] ) << 16 )
                        | ( ( 0xff & data[ tmpIndex + 2 ] ) << 8 )
                        | ( 0xff & data[ tmpIndex + 3 ] );
                tmpIndex += 4;

                long expire = ( ( long )( 0xff & data[ tmpIndex ] ) << 24 )
                        | ( ( 0xff & data[ tmpIndex + 1 ] ) << 16 )
                        | ( ( 0xff & data[ tmpIndex + 2 ] ) << 8 )
                        | ( 0xff & data[ tmpIndex + 3 ] );
                tmpIndex += 4;

                long minimum = ( ( long )( 0xff & data[ tmpIndex ] ) << 24 )
                        | ( ( 0xff & data[ tmpIndex + 1 ] ) << 16 )
                        | ( ( 0xff & data[ tmpIndex + 2 ] ) << 8 )
                        | ( 0xff & data[ tmpIndex + 3 ] );

                record = new SOARecord( name , type , clazz , ttl
                        , mName , rName , serial , refresh , retry , expire , minimum );
                break;
            }
            case DNSQuery.QTYPE_A:
            {
                // An A record carries exactly four address bytes.
                byte[] addrbytes = new byte[ 4 ];
                for( int i = 0 ; i < addrbytes.length ; i++ )
                    addrbytes[ i ] = data[ pos + i ];
                InetAddress address = InetAddress.getByAddress( addrbytes );
                record = new ARecord( name , type , clazz , ttl , address );
                break;
            }
            case DNSQuery.QTYPE_AAAA:
            {
                // An AAAA record carries exactly sixteen address bytes.
                byte[] addrbytes = new byte[ 16 ];
                for( int i = 0 ; i < addrbytes.length ; i++ )
                    addrbytes[ i ] = data[ pos + i ];
                InetAddress address = InetAddress.getByAddress( addrbytes );
                record = new AAAARecord( name , type , clazz , ttl , address );
                break;
            }
            case DNSQuery.QTYPE_WKS:
            {
                // WKS data is a four-byte address, one protocol byte, and a bitmap filling the
                // remaining rdLength - 5 bytes.
                byte[] addrbytes = new byte[ 4 ];
                for( int i = 0 ; i < addrbytes.length ; i++ )
                    addrbytes[ i ] = data[ pos + i ];
                InetAddress address = InetAddress.getByAddress( addrbytes );
                int protocol = 0xff & data[ pos + 4 ];
                byte[] bitMap = new byte[ rdLength - 5 ];
                for( int i = 0 ; i < bitMap.length ; i++ )
                    bitMap[ i ] = data[ pos + 5 + i ];
                record = new WKSRecord( name , type , clazz , ttl , address , protocol , bitMap );
                break;
            }
            case DNSQuery.QTYPE_TXT:
            {
                // the text of each length-prefixed string, without the length bytes
                char[] buffer = new char[ rdLength ];
                // Count of characters written; the buffer is sized to rdLength, which always
                // exceeds the text because each string has a length byte.
                int textLength = 0;
                // Each step skips one length byte plus its text, e.g. data 3 a b c 2 d e gives
                // "abcde" with textLength 5.
                for( int i = 0 ; i < rdLength ; i += 1 + ( 0xff & data[ pos + i ] ) )
                    for( int j = 1 ; j <= ( 0xff & data[ pos + i ] ) ; j++ )
                        buffer[ textLength++ ] = (char)data[ pos + i + j ];
                record = new TXTRecord( name , type , clazz , ttl , java.util.Arrays.copyOf( buffer , textLength ) );
                break;
            }
            case DNSQuery.QTYPE_A6:
            {
                // Prefix length in bits, read as an unsigned byte.
                int prefixLength = 0xff & data[ pos ];

                if( prefixLength < 0 || prefixLength > 128 )
                    throw new Exception( strings[ 1 ] );

                // Suffix bytes cover the remaining 128 - prefix bits rounded up, e.g. prefix 64
                // gives 8 bytes, 0 gives 16, 128 gives 0.
                int suffixLength = (int) Math.ceil( ( 128.0 - prefixLength ) / 8.0 );

                byte[] suffix = new byte[ suffixLength ];
                for( int i = 0 ; i < suffixLength ; i++ )
                    suffix[ i ] = data[ pos + 1 + i ];

                String prefixName = "";
                if( prefixLength > 0 ) {
                    // The prefix name follows the length byte and the suffix, and is present only
                    // when the prefix length is nonzero.
                    prefixName = readName( pos + suffixLength + 1 );
                }

                record = new A6Record( name , type , clazz , ttl , prefixLength , suffix , prefixName );
                break;
            }
        }

        // Advancing by rdLength moves past the data of every type, including unhandled ones, so
        // the following record is read from the right offset.
        pos += rdLength;

        return record;
    }

    String
    readName( int offset ) {
        // The name's own offset is the first bound that compression pointers must stay below.
        return readName( offset , offset );
    }

    private String
    readName( int offset , int start ) {
        // A zero length byte is the root, which decodes to an empty string.
        if( ( 0xff & data[ offset ] ) == 0 ) {
            return "";
        } else {
            if( ( data[ offset ] & 0xc0 ) == 0 ) {
                int length = ( 0xff & data[ offset ] );
                offset++;
                // Label bytes are turned into text with the platform default charset.
                String part1 = new String( data , offset , length );
                offset += length;
                if( ( 0xff & data[ offset ] ) == 0 ) {
                    return part1;
                } else {
                    // start is passed on unchanged, so a pointer later in this name is still
                    // checked against where the name began.
                    return( part1 + "." + readName( offset , start ) );
                }
            } else {
                // compression pointer: 14-bit offset to an earlier position in the message
                int target = ( ( 0x00ff & data[ offset + 1 ] ) |
                        ( ( 0x3f & data[ offset ] ) << 8 & 0xff00 ) );
                // Only pointers to offsets before start are followed, so every jump moves strictly
                // backwards and the recursion cannot loop.
                if( target >= start )
                    throw new IllegalArgumentException();
                return readName( target , target );
            }
        }
    }

    /**
     * Exception messages: index 0 for a non-response, index 1 for a bad A6 prefix length.
     */
    private static String[] strings = new String[] { "" , "" };
}
