/*
 * Splits vCard or vCalendar text into ContentLine entries, one per logical property line, kept in
 * the package-visible entries vector that VCalendarCodec.parseEvent walks. parse unfolds
 * quoted-printable soft breaks and multi-line photo values and splits name from value at the
 * colon. It then tags each line with the registry's code for its upper-cased base name. escape and
 * unescape convert backslash escapes in single values.
 */
package com.evrevo.util;

import java.util.Vector;

// 解析 vcard/vcal ，即分行 + ContentLine 对象
public class VCardParser
{
	
    /**
     * Accumulates across calls: parse never clears it, so a second parse on the same instance
     * appends to the earlier entries.
     */
    Vector entries = new Vector();
	
	
    /**
     * Returns false only for null input; malformed lines are dropped without changing the result.
     * The text is split on \n alone, and a trailing \r is removed from each line.
     */
    public boolean parse(String vCard, StringIntMap registry) {
        if (vCard == null)
            return false;

        String[] lines = vCard.split("\n");
        StringBuffer buffer = new StringBuffer("");
        
        for (int lp = 0; lp < lines.length; lp++) {
            // this string is not valid, so ignore it
            if (lines[lp].length() < 1)
                continue;
            
            // remove a trailing "\r"
            int len = lines[lp].length();
            if (len > 0 && lines[lp].charAt(len-1) == '\r') {
                lines[lp] = lines[lp].substring(0, len - 1);
            }	
            
            // QUOTED-PRINTABLE 行尾为 '=' 表示软换行，去掉 '=' 后与下一行拼接
            if ( lines[lp].length() != 0 && lines[lp].charAt(lines[lp].length()-1) == '=' 
                    && ( buffer.indexOf("QUOTED-PRINTABLE") != -1 || lines[lp].indexOf("QUOTED-PRINTABLE") != -1 )) {
            	
                // Example: "NOTE;ENCODING=QUOTED-PRINTABLE:ab=" followed by "cd" leaves "...:ab"
                // in the buffer and yields one line with value "abcd". The marker stays in the
                // buffer, so later lines ending in '=' keep joining.
                buffer.append(lines[lp].substring(0, lines[lp].length()-1));
                
                continue;
            } else
                buffer.append(lines[lp]);
            
            
            int ind = -1;
            if(buffer.toString().contains("X-CUSTOM")){//自定义属性名可能含括号，取右括号之后的第一个冒号
            	// With no ')' in the buffer, the search start is -1, which indexOf treats as 0, so
            	// the first colon is used.
            	ind = buffer.toString().indexOf(":",buffer.toString().indexOf(")"));
            }else{
            	ind = buffer.toString().indexOf(":");
            }
            if (ind == -1) {
                // delete with an end past the length clears the whole buffer. A line with no colon
                // is dropped, together with any folded text collected for it.
                buffer.delete(0, buffer.capacity());
                // this string is not valid, so ignore it
                continue;
            }
        
        
            String key = buffer.substring( 0, ind );
            String value = buffer.substring( ind+1 );
        
        
            // Parameters after the first ';' stay in the stored key. Only the base name before
            // them is used for the lookup, trimmed and upper-cased: "dtstart;tzid=x" gives
            // "DTSTART".
            ind = key.indexOf(";");
            String baseKey;
            if ( ind == -1 )
                baseKey = key;
            else 
                baseKey = key.substring (0, ind );
            baseKey = baseKey.trim();
            baseKey = baseKey.toUpperCase();
            
            
            // append all following PHOTO and X-NAMECARDPHOTO lines without ':' together
            if( 	baseKey.equals( "PHOTO" ) || 
                    baseKey.equals( "X-NAMECARDPHOTO" )  ||
                    baseKey.equals( "X-NAMECARDPHOTO-REVERSE" ) 	) {
                StringBuffer valueBuffer = new StringBuffer(value);
                // Following lines without a colon are appended with \r\n, and advancing lp keeps
                // the outer loop from parsing them again. The first later line that has a colon
                // ends the value.
                while( lines.length > lp + 1 && lines[lp+1].indexOf((int)':') == -1 ) {
                    valueBuffer.append( "\r\n" + lines[lp+1] );
                    lp++;
                }
                value = valueBuffer.toString();
            }
            // The line starts with code 0 and keeps it when the base name is not registered.
            ContentLine c = new ContentLine( 0, key, value );
            if ( registry.nameToCode.containsKey( baseKey ) ) {
                c.setCode( registry.getCode( baseKey ) );
            } 
            // The buffer is cleared so that the next line starts a new property.
            buffer.delete( 0, buffer.capacity() );
            entries.addElement( c );
        }
        return true;
    }
    
   
    
    /**
     * Returns null for null input. Only backslashes change, each one doubled, so "a\b" becomes
     * "a\\b".
     */
    public String escape(String source, int charset) {
    	String target = null;
        if(source == null)
            return target;
        
        
        int sourceLength = source.length();
        target = "";
        for(int i=0; i<sourceLength; i++)
            if(source.charAt(i) == ';')
                target += ";";
            else if(source.charAt(i) == '\\')
                target += "\\\\";
            else
                target += source.substring(i, i+1);
        

        return target;
    }
    
    /**
     * Turns \; \, and \\ into the character after the backslash and keeps other backslashes as
     * they are. The charset argument acts as a length cap: output stops once its length reaches
     * charset-1, so 5 gives at most 4 characters, and 1 or less returns after the first character.
     * An empty source gives "".
     */
    public String unescape(final String source, int charset) {
    	String target = "";
        int sourceLength = source.length();
        
        
        for(int i=0; i<sourceLength; i++)
        {
            // The first position differs only in that a NUL character there is copied; at later
            // positions a NUL ends the output.
            if(i == 0)
            {
                if(source.charAt(i) == '\\' && i < sourceLength-1)
                {
                    if(source.charAt(i+1) == ';' || source.charAt(i+1) == ',' || source.charAt(i+1) == '\\')
                    {
                        target += source.charAt(i + 1);
                        i++;
                    } else
                        target += source.substring(i, i+1);
                } else if(target == null)
                    target = String.valueOf(source.charAt(i));
                else
                    target += source.charAt(i);
                if(target.length() >= charset-1)
                    return target;
            } else
            {
                if(source.charAt(i) == '\\' && i < sourceLength-1)
                {
                    if(source.charAt(i+1) == ';' || source.charAt(i+1) == ',' || source.charAt(i+1) == '\\')
                    {
                        target += source.charAt(i + 1);
                        i++;
                    } else
                        target += source.charAt(i);
                } else
                {
                    if(source.charAt(i) == '\0')
                        return target;
                    if(target == null)
                        target = String.valueOf(source.charAt(i));
                    else
                        target += source.charAt(i);
                }
                if(target.length() >= charset-1)
                    return target;
            }
        }

        return target;
    }
}
