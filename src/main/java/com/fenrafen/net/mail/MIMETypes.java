/*
 * Maps a file extension to a MIME type string by lowercasing it and testing it against a fixed
 * chain of literal comparisons, returning the type of the first branch that matches. There is no
 * shared state, so the single static method needs no setup and no particular call order.
 * Extensions that no branch names fall back to application/octet-stream, so a non-null input
 * always gets a non-null type back.
 */
package com.fenrafen.net.mail;

import java.util.Locale;

/**
 * Determines MIME type based on the file extension. <BR>
 */
public class MIMETypes {
	
	/**
	 * The extension must be given without its leading dot: "pdf" yields application/pdf, but
	 * ".pdf" matches no branch and yields application/octet-stream. A null extension throws
	 * NullPointerException at the lowercasing step. The empty string and strings with surrounding
	 * spaces are not trimmed or special-cased, so they also reach the default. Several extensions
	 * share one type; for example, both "jpg" and "jpeg" give image/jpeg.
	 */
	public static String getMimeType( String extension ){
		// Lowercasing with a fixed English locale keeps matching independent of the default
		// locale. Under a Turkish default, for example, "TIF" would lower to a dotless-i form and
		// miss the "tif" branch. Only the input is folded: the returned types are literals with
		// their own casing, such as application/STEP for "stp".
		String loweredExt = extension.toLowerCase(Locale.ENGLISH);
		
		// The branches are tested from top to bottom with exact equals, so the first match wins.
		// An unknown extension costs one comparison per listed name before it reaches the default.
		// A branch added below an existing one for the same string would never be reached, so
		// search for an earlier entry before adding a mapping. New mappings go as another else-if
		// before the final else. That else returns application/octet-stream, the same type that
		// "bin" maps to by name.
		if ( loweredExt.equals("dwg") )
		    return "application/acad";
		else if( loweredExt.equals("arj") )
		    return "application/arj";
		else if( loweredExt.equals("ccad") ) 
		    return "application/clariscad";
		else if( loweredExt.equals("drw") ) 
		    return "application/drafting";
		else if( loweredExt.equals("dxf") )
		    return "application/dxf";
		else if( loweredExt.equals("xls") )
		    return "application/excel";
		else if( loweredExt.equals("unv") ) 
		    return "application/i-deas";
		else if( loweredExt.equals("igs") ) 
		    return "application/iges";
		else if( loweredExt.equals("hqx") ) 
		    return "application/mac-binhex40";
		else if( loweredExt.equals("doc") ) 
		    return "application/msword";
		else if( loweredExt.equals("wri") ) 
		    return "application/mswrite";
		else if( loweredExt.equals("bin") ) 
		    return "application/octet-stream";
		else if( loweredExt.equals("oda") ) 
		    return "application/oda";
		else if( loweredExt.equals("pdf") )
		    return "application/pdf";
		else if( loweredExt.equals("ps") )
		    return "application/postscript";
		else if( loweredExt.equals("prt") ) 
		    return "application/pro_eng";
		else if( loweredExt.equals("rtf") ) 
		    return "application/rtf";
		else if( loweredExt.equals("set") ) 
		    return "application/set";
		else if( loweredExt.equals("stl") ) 
		    return "application/sla";
		else if( loweredExt.equals("sol") ) 
		    return "application/solids";
		else if( loweredExt.equals("stp") ) 
		    return "application/STEP";
		else if( loweredExt.equals("vda") ) 
		    return "application/vda";
		else if( loweredExt.equals("dir") ) 
		    return "application/x-director";
		else if( loweredExt.equals("mif") ) 
		    return "application/x-mif";
		else if( loweredExt.equals("csh") ) 
		    return "application/x-csh";
		else if( loweredExt.equals("dvi") ) 
		    return "application/x-dvi";
		else if( loweredExt.equals("gz") ) 
		    return "application/x-gzip";
		else if( loweredExt.equals("hdf") ) 
		    return "application/x-hdf";
		else if( loweredExt.equals("latex") ) 
			return "application/x-latex";
		else if( loweredExt.equals("nc") ) 
			return "application/x-netcdf";
		else if( loweredExt.equals("sh") ) 
			return "application/x-sh";
		else if( loweredExt.equals("sit") ) 
			return "application/x-stuffit";
		else if( loweredExt.equals("tcl") ) 
			return "application/x-tcl";
		else if( loweredExt.equals("tex") ) 
			return "application/x-tex";
		else if( loweredExt.equals("texinfo") ) 
			return "application/x-texinfo";
		else if( loweredExt.equals("troff") )
			return "application/x-troff";
		else if( loweredExt.equals("man") ) 
			return "application/x-troff-man";
		else if( loweredExt.equals("me") ) 
			return "application/x-troff-me";
		else if( loweredExt.equals("ms") ) 
			return "application/x-troff-ms";
		else if( loweredExt.equals("src") ) 
			return "application/x-wais-source";
		else if( loweredExt.equals("bcpio") ) 
			return "application/x-bcpio";
		else if( loweredExt.equals("cpio") )
			return "application/x-cpio";
		else if( loweredExt.equals("gtar") ) 
			return "application/x-gtar";
		else if( loweredExt.equals("shar") ) 
			return "application/x-shar";
		else if( loweredExt.equals("sv4cpio") ) 
			return "application/x-sv4cpio";
		else if( loweredExt.equals("sv4crc") )
			return "application/x-sv4crc";
		else if( loweredExt.equals("tar") ) 
			return "application/x-tar";
		else if( loweredExt.equals("ustar") ) 
			return "application/x-ustar";
		else if( loweredExt.equals("hlp") ) 
			return "application/x-winhelp";
		else if( loweredExt.equals("zip") )
		    return "application/zip";
		else if( loweredExt.equals("au") ) 
		    return "audio/basic";
		else if( loweredExt.equals("aif") ) 
		    return "audio/x-aiff";
		else if( loweredExt.equals("ra") ||
				 loweredExt.equals("ram") )
		    return "audio/x-pn-realaudio";
		else if( loweredExt.equals("rpm") )
		    return "audio/x-pn-realaudio-plugin";
		else if( loweredExt.equals("wav") ) 
		    return "audio/x-wav";
        else if( loweredExt.equals("gif") ) 
            return "image/gif";
		else if( loweredExt.equals("ief") ) 
			return "image/ief";
		else if( loweredExt.equals("jpg") || 
				 loweredExt.equals("jpeg") ) 
			return "image/jpeg";
		else if( loweredExt.equals("pict") )
		    return "image/pict";
		else if( loweredExt.equals("tiff") ||
				 loweredExt.equals("tif") )
			return "image/tiff";
		else if( loweredExt.equals("ras") ) 
			return "image/x-cmu-raster";
		else if( loweredExt.equals("pnm") ) 
			return "image/x-portable-anymap";
		else if( loweredExt.equals("pbm") ) 
			return "image/x-portable-bitmap";
		else if( loweredExt.equals("pgm") ) 
			return "image/x-portable-graymap";
		else if( loweredExt.equals("ppm") ) 
			return "image/x-portable-pixmap";
		else if( loweredExt.equals("rgb") ) 
			return "image/x-rgb";
		else if( loweredExt.equals("xbm") ) 
			return "image/x-xbitmap";
		else if( loweredExt.equals("xpm") )
			return "image/x-xpixmap";
		else if( loweredExt.equals("xwd") ) 
			return "image/x-xwindowdump";
		else if( loweredExt.equals("zip") )
		    return "multipart/x-zip";
		else if( loweredExt.equals("gzip") )
			return "multipart/x-gzip";
		else if( loweredExt.equals("htm") || 
				loweredExt.equals("html") )
		    return "text/html";
		else if( loweredExt.equals("txt") )
		    return "text/plain";
		else if( loweredExt.equals("rtx") )
		    return "text/richtext";
		else if( loweredExt.equals("tsv") ) 
			return "text/tab-separated-values";
		else if( loweredExt.equals("etx") ) 
			return "text/x-setext";
		else if( loweredExt.equals("mpg") ||
			     loweredExt.equals("mpeg") )
			return "video/mpeg";
		else if( loweredExt.equals("qt") ||
				 loweredExt.equals("mov") )
			return "video/quicktime";
		else if( loweredExt.equals("avi") )
		    return "video/msvideo";
		else if( loweredExt.equals("movie") )
		    return "video/x-sgi-movie";
		else if( loweredExt.equals("wrl") ) 
			return "x-world/x-vrml";
		else return "application/octet-stream";
	}	
	
}
