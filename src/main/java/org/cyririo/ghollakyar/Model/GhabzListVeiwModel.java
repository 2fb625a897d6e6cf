/*
 * A list-row record for one EshterakGhabzId. The constructor sets all seventeen public fields, but
 * its parameter order differs from the declaration order.
 */
package org.cyririo.ghollakyar.Model;

public class GhabzListVeiwModel {
    public long EshterakGhabzId;
    public long EshterakId;
    public long PersonId;
    public int Radif;
    public String GhabzTypeName;
    public String MonthTypeName;
    public String GhabzStateName;
    public String Ehdakonandeh;
    public long Amount;
    public int StreetId;
    /**
     * A boxed Double, so a missing street position can be stored as null; unboxing it would throw.
     */
    public Double StreetRadif;
    public String Tell;
    public String Mobile;
    public String Address;
    public String Babat;
    public int Year;
    public int EshterakGhabzStateId;

    /**
     * eshterakGhabzStateId is the seventh parameter, right after monthTypeName, yet it is declared
     * and assigned last. Callers must follow this parameter order, not the field order.
     */
    public GhabzListVeiwModel(long eshterakGhabzId, long eshterakId, long personId, int radif, String ghabzTypeName, String monthTypeName, int eshterakGhabzStateId, String ghabzStateName, String ehdakonandeh, long amount, int streetId, Double streetRadif, String tell, String mobile, String address, String babat, int year) {
        EshterakGhabzId = eshterakGhabzId;
        EshterakId = eshterakId;
        PersonId = personId;
        Radif = radif;
        GhabzTypeName = ghabzTypeName;
        MonthTypeName = monthTypeName;
        GhabzStateName = ghabzStateName;
        Ehdakonandeh = ehdakonandeh;
        Amount = amount;
        StreetId = streetId;
        StreetRadif = streetRadif;
        Tell = tell;
        Mobile = mobile;
        Address = address;
        Babat = babat;
        Year = year;
        EshterakGhabzStateId = eshterakGhabzStateId;
    }

}
