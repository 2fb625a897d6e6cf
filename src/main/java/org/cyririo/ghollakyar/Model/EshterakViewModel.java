/*
 * A mutable record filled through public fields. SabtDate is a java.util.Date rather than a
 * String, StreetRadif is a float, and Amount is a long.
 */
package org.cyririo.ghollakyar.Model;

import java.util.Date;

public class EshterakViewModel {
    public String Address;
    public String Phone;
    public String Mobile;
    public String Ehdakonandeh;
    public Date SabtDate;
    public int MamorSabtId;
    public float StreetRadif;
    public int StreetId;
    public int GhabzTypeId;
    public String GhabzTypeName;
    public String Comment;
    public long Amount;
    public int Year;
    public long PersonId;
    public long EshterakId;

}
