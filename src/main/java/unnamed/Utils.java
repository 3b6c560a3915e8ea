/*
 * Static helpers for the send path: a line separator fallback, a hand-written URL encoder, a
 * replace with optional case folding, Italian mobile number checks, the query strings for the
 * send, captcha, status and services requests, and the daily send counter reset. Every query
 * string starts with the same version parameter, and those that carry the app login read it from
 * the settings store.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Canvas;

import ralbezo.Ralbezo;

public final class Utils {

    public static final String lineSeparator() {
        String nl = System.getProperty("line.separator");

        // An empty or missing property falls back to a single newline.
        if(nl==null || nl.equals("")) nl = "\n";

        return nl;
    }
    
    /**
     * Spaces become '+'; letters, digits, '-', '_' and '.' are kept; other characters become
     * percent escapes. Example: '&' is 0x26, giving "%26"; a newline's hex "a" has only one digit,
     * so the newline is dropped.
     */
    private static String urlEncode(String s) {
        //J2ME has no URLEncoder; characters without a two digit hex code are dropped
        String encoded = "";
        String hex = "";
        
        for(int i=0;i<s.length();i++) {
            if(s.charAt(i)==' ') {
                encoded += "+";
            } else if((s.charAt(i)>='a'&&s.charAt(i)<='z') || (s.charAt(i)>='A'&&s.charAt(i)<='Z') || (s.charAt(i)>='0'&&s.charAt(i)<='9')
                || (s.charAt(i)=='-') || (s.charAt(i)=='_') || (s.charAt(i)=='.') ) {
                encoded += s.charAt(i);
            } else {
                hex = Integer.toHexString((int)s.charAt(i));
                
                if(hex.length()==2) {
                    encoded += "%" + hex.toUpperCase();
                }
            }
        }
        
        return encoded;
    }

    /**
     * A case-insensitive search runs on a lowercased copy while edits go to the buffer that keeps
     * the original case, and the copy is rebuilt after each replacement. The search resumes after
     * the inserted text, so a replacement containing the pattern is not rescanned. Example:
     * ("aXa", "x", "yy", false) finds index 1, yields "ayya", resumes at 3 and stops.
     */
    public static final String replaceAll(String target,String s,String r,boolean sensitive) {
        StringBuffer t = new StringBuffer(target);
        
        if(!sensitive) {
            target = target.toLowerCase();
            s = s.toLowerCase();
        }
        
        int index = 0;
        int slen = s.length();
        int rlen = r.length();
        
        while(index < target.length() && index != -1) {
            index = target.indexOf(s, index);

            if(index != -1) {
                t.delete(index, index+slen);
                t.insert(index, r);
                
                index+=rlen;
                
                if(!sensitive) {
                    target = t.toString().toLowerCase();
                } else {
                    target = t.toString();
                }
            }
        }
        
        return t.toString();
    }
    
    /**
     * Creates a canvas only to read the display width for the send request.
     */
    private static int canvasWidth() {
        Canvas c = new BlankCanvas();

        return c.getWidth();
    }

    /**
     * Strips one +39 or 0039 prefix, then requires 9 or 10 digits that start with a listed
     * three-digit prefix; any failure throws with a message for the user. Example: "+393331234567"
     * becomes "3331234567", ten digits starting with 333, so it passes.
     */
    public static boolean isValidMobileNumber(String s1) throws RalbezoException {
        //strip leading +39 / 0039 prefix
        if(s1.length()>=3 && s1.charAt(0) =='+' && s1.charAt(1)=='3' && s1.charAt(2)=='9') {
            s1 = s1.substring(3);
        }
        
        if(s1.length()>=4 && s1.charAt(0)=='0' && s1.charAt(1)=='0' && s1.charAt(2)=='3' && s1.charAt(3)=='9') {
            s1 = s1.substring(4);
        }
            
        //check digits
        for(int i=0;i<s1.length();i++) {
            // Each character is parsed on its own, so any non-digit, including '+' or a space, is
            // rejected.
            try { Byte.parseByte(s1.substring(i, i+1)); } catch(NumberFormatException e) {
                throw new RalbezoException("Il numero di telefono non può contenere caratteri.");
            }
        }
        
        if(s1.length()!=10 && s1.length()!=9) {
            throw new RalbezoException("Il numero di telefono inserito non è valido.");
        }

        // The comma appended to the prefix anchors the match to a whole three-digit entry of the
        // list.
        if("320,327,328,329,330,331,333,334,335,336,337,338,339,340,343,346,347,348,349,360,368,380,388,389,391,392,393,".indexOf(s1.substring(0,3) + ",") == -1) {
            throw new RalbezoException("Il numero di telefono inserito non è valido");
        }

        return true;
    }
    
    /**
     * Numbers without a leading '+' go straight to the mobile check, +39 numbers are checked
     * without their prefix, and any other international prefix is accepted as it is.
     */
    public static boolean isValidNumberWithPrefix(String number) throws RalbezoException {
        if(number.length()<3 || number.charAt(0)!='+') {
            return isValidMobileNumber(number);
        } else {
            if(number.charAt(1)=='3' && number.charAt(2)=='9') { //+39: Italian number
                return isValidMobileNumber(number.substring(3));
            } else {
                return true; //foreign numbers are not checked
            }
        }
    }

    /**
     * Builds the query string for sending. Every text value is URL-encoded. "f" is added only when
     * the provider does not use a signature, "l" only when the canvas width can be read, and "b"
     * only when account.number is non-empty.
     */
    public static String buildSendUrl(Ralbezo app,PendingMessage message) throws RalbezoException {
        String s = "";

        s = "v=2100";
        ServiceRecord account = app.accountStore.getAccount(message.accountId);
        
        s += "&s=" + account.providerId;
        s += "&u=" + Utils.urlEncode(account.username);
        s += "&p=" + Utils.urlEncode(account.password);
        s += "&n=" + Utils.urlEncode(message.recipient);
        s += "&e=" + Utils.urlEncode(app.settingsStore.getUsername());
        s += "&d=" + Utils.urlEncode(app.settingsStore.getPassword());

        // The second lookup is keyed by account.providerId, not by message.accountId.
        AccountRecord provider = app.serviceStore.getProvider(account.providerId);
        
        if(!provider.usesSignature) {
            s += "&f=" + Utils.urlEncode(account.sender);
        }
        
        s += "&t=" + Utils.urlEncode(message.text);
        s += "&q=" + app.settingsStore.getImageQualityCode();
        s += "&z=" + Utils.urlEncode(account.alias);
        
        try {
            s += "&l=" + Utils.canvasWidth();
        } catch(Exception e) {
            //ignored
        }
        
        if(account.number != null && !account.number.equals("")) {
            s += "&b=" + Utils.urlEncode(account.number);
        }
        
        // "g" is always sent, as 1 or 0.
        s += "&g=" + (account.deleteSent ? "1":"0");
        
        return s;
    }
    
    public static String buildCaptchaUrl(String code,String imageId,long imageTime) {
        String s = "";

        s = "v=2100";
        s += "&a=1";
        // The time goes out as its decimal text; digits and '-' pass through the encoder
        // unchanged.
        s += "&w=" + Utils.urlEncode(String.valueOf(imageTime));
        s += "&c=" + Utils.urlEncode(code);
        s += "&z=" + Utils.urlEncode(imageId);
        
        return s;
    }
    
    public static String buildStatusUrl(Ralbezo app) {
        String s = "";

        s = "v=2100";
        s += "&s=2";
        
        // If the username read fails, the concatenation never completes, so both "e" and "d" are
        // missing; if only the password read fails, "e" stays and "d" is missing.
        try {
            s += "&e=" + Utils.urlEncode(app.settingsStore.getUsername());
            s += "&d=" + Utils.urlEncode(app.settingsStore.getPassword());
        } catch(RalbezoException e) {
            
        }
        
        return s;
    }
    
    public static String buildServicesUrl(Ralbezo app) {
        String s = "";

        s = "v=2100";
        s += "&a=3";
        
        // Credential failures drop parameters the same way as in buildStatusUrl.
        try {
            s += "&e=" + Utils.urlEncode(app.settingsStore.getUsername());
            s += "&d=" + Utils.urlEncode(app.settingsStore.getPassword());
        } catch(RalbezoException e) {
            
        }
        
        return s;
    }
    
    /**
     * Compares year, month and day in the default time zone. On a new day todaySent goes back to
     * 0, the timestamp is set to now and the record is stored. Failures leave r as it was.
     */
    public static ServiceRecord resetDailyCountIfNeeded(Ralbezo app,ServiceRecord r) {
        //reset daily sendcount if dates don't match
        try {
            Calendar today = Calendar.getInstance();
            long recTime = r.timestamp;
            Calendar recTimeCal = Calendar.getInstance();
            
            recTimeCal.setTime(new Date(recTime));
                
            // All three fields are compared, so the same day number in another month or year still
            // counts as a new day. For example, a timestamp of 23:59 yesterday checked at 00:01
            // today differs in day of month, so the count is reset.
            if(today.get(Calendar.YEAR)!=recTimeCal.get(Calendar.YEAR) || today.get(Calendar.MONTH)!=recTimeCal.get(Calendar.MONTH) || today.get(Calendar.DAY_OF_MONTH)!=recTimeCal.get(Calendar.DAY_OF_MONTH)) {
                r.todaySent = 0;
                r.timestamp = today.getTime().getTime();

                app.accountStore.updateAccount(r);
            }
        } catch(Exception e) {
            //ignored
        }
        
        return r;
    }
}
