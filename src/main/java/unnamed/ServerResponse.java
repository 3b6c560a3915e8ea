/*
 * Parses an underscore-separated server reply into public fields. The status is the 2 or 3 digit
 * text before the first underscore; the rest is split at each underscore, and any text after the
 * last one is dropped. Status 100 needs exactly three fields (serial, text and decoded payload),
 * while other statuses read up to four optional fields: remaining count, flag byte, text and
 * extra. Example: "12_40_3_ok_" gives status 12, 40 remaining, flag bits 0 and 1 set and text
 * "ok"; "12_40" leaves remainingSms at -1 because "40" has no closing underscore.
 */
package unnamed;

import java.util.Vector;

public final class ServerResponse {
    public int statusCode = 42;
    /**
     * -1 marks the count as absent; see hasRemainingSms.
     */
    public int remainingSms = -1;
    public boolean flagBit0 = false;
    public boolean flagBit1 = false;
    public boolean flagBit2 = false;
    public String extra = null;
    public byte[] payload = null;
    public String text;
    public long serial;

    public final void parse(String response) {
        
        //response format:
        //status_field_field_..._
        
        if(response == null || response.equals("")) {
            statusCode = 14; //no response
            return;
        }
        
        //the statuscode can be a 2 or 3 digit number
        int firstUnderscore = response.indexOf('_');
        
        // An underscore at index 2 or 3 means a status of exactly two or three characters;
        // anything else, including no underscore at all, is malformed.
        if((firstUnderscore == -1) || (firstUnderscore != 2 && firstUnderscore != 3)) {
            statusCode = 15; //malformed response
            return;
        }

        String statusString = response.substring(0,firstUnderscore);
        
        try { //read the status code
            statusCode = Integer.parseInt(statusString);
        } catch(NumberFormatException e) {
            statusCode = 15; //malformed response
            return;
        }

        //split the rest at '_'; text after the last separator is not kept
        String tmp = "";
        Vector stringSet = new Vector();

        for(int i = firstUnderscore + 1; i<response.length(); i++) {
            char c = response.charAt(i);

            if(c == '_') {
                stringSet.addElement(tmp);
                tmp = "";
            } else {
                tmp += c;
            }
        }

        if(statusCode == 100) {
            //status 100 carries serial, text and payload
            try {
                //check field count to prevent exceptions
                if(stringSet.size() != 3) {
                    statusCode = 15;
                    return;
                }

                // Integer.parseInt limits the serial to the int range even though the field is a
                // long; a larger value lands in the catch below and gives status 15.
                this.serial = Integer.parseInt((String)stringSet.elementAt(0));
                this.text = (String)stringSet.elementAt(1);
                this.payload = ByteUtil.decode((String)stringSet.elementAt(2));

                // A null or empty decoded payload also counts as malformed.
                if(payload == null || payload.length == 0) {
                    statusCode = 15;
                }
            } catch(Exception e) {
               statusCode = 15;
            }
        } else {
            try {
                //parse the SMS left, or ignore
                if(stringSet.size() >= 1) {
                    // A non-numeric count leaves remainingSms at -1, which hasRemainingSms reports as absent.
                    try { remainingSms = Integer.parseInt((String)stringSet.elementAt(0)); } catch(NumberFormatException e) {}
                }
                
                if(stringSet.size() >= 2) {
                    //flags byte
                    byte flag = 0;
                    
                    try { flag = Byte.parseByte((String)stringSet.elementAt(1)); } catch(NumberFormatException e) {}
                    // An unparseable flag field leaves flag at 0, so all three bits read false.
                    flagBit0 = ((flag & 1) == 1);
                    flagBit1 = ((flag & 2) == 2);
                    flagBit2 = ((flag & 4) == 4);
                }
                
                if(stringSet.size() >= 3) {
                    text = (String)stringSet.elementAt(2);
                }
                
                if(stringSet.size() >= 4) {
                    extra = (String)stringSet.elementAt(3);
                }
            } catch(Exception e) {}
        }
    }

    public boolean hasExtra() {
        return (extra != null);
    }

    public boolean hasRemainingSms() {
        return (remainingSms != -1);
    }
}
