package org.cyririo.ghollakyar.NewPOS;

/**
 * This class includes the keys used to identify the print type, bitmap printing and checkPaper
 */
public class NEWPOS_PrintType {
    /*prints bitmap data*/
    public static final String receiptBitMap= "receiptBitMap";
    /*print type, see above values*/
    public static final String printType= "printType";
    /*check presence of paper in device*/
    public static final String checkPaper= "checkPaper";
}
