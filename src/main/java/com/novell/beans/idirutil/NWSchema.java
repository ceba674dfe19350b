/*
 * Publishes a fixed set of syntax OID strings as public constants and strips any brace suffix from
 * an OID with getSchemaString. Each public constant copies a private static field when the class
 * initializes, so callers can compare against the constants instead of repeating literals.
 */
package com.novell.beans.idirutil;

/**
 *
 * This class gives the common schema OID methods to retrieve
 * the corresponding schema OID
 *
 **/
public class NWSchema {

   /**
    * Syntax OID string definitions.
    */
    private static String Binary = "1.3.6.1.4.1.1466.115.121.1.5";
    private static String Bit_String = "1.3.6.1.4.1.1466.115.121.1.6";
    private static String DN = "1.3.6.1.4.1.1466.115.121.1.12";
    private static String Directory_String = "1.3.6.1.4.1.1466.115.121.1.15";
    private static String IA5_String = "1.3.6.1.4.1.1466.115.121.1.26";
    private static String INTEGER = "1.3.6.1.4.1.1466.115.121.1.27";
    private static String Telephone_Number = "1.3.6.1.4.1.1466.115.121.1.50";
    private static String Facsimile_Telephone_Number = "1.3.6.1.4.1.1466.115.121.1.22";
    private static String unknown = " ";
    
    public static final String binaryString =  Binary;
    public static final String dnString =  DN;
    public static final String cisString =  Directory_String;
    public static final String cesString =  IA5_String;
    public static final String intString =  INTEGER;
    public static final String telephoneString =  Telephone_Number;
    public static final String facsimileTelephoneString =  Facsimile_Telephone_Number;    
    /**
     * unknownString holds a single space rather than an empty string.
     */
    public static final String unknownString =  unknown;
    
    
    /**
     * Returns the text before the first "{", or the whole string when there is none; for example
     * "1.2.3{64}" gives "1.2.3" and "1.2.3" is returned as is. A null argument throws
     * NullPointerException from indexOf.
     */
    public static String getSchemaString(String passedOID) {
        
        String schemaOID;
        
        int bracesStart = passedOID.indexOf("{");
        
        if(bracesStart == -1) {
            
            schemaOID = passedOID;
            
        } else {
            
            schemaOID = passedOID .substring(0, bracesStart) ;
        
        } // else
        
        return schemaOID;
        
    } // getSchemaString

} // NWSchema
