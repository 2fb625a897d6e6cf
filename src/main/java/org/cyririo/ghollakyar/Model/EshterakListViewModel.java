/*
 * A list-row record for one EshterakId, set in full by the constructor and still mutable
 * afterwards through its public fields.
 */
package org.cyririo.ghollakyar.Model;

public class EshterakListViewModel {
    public long EshterakId;
    public long PersonId;
    public String PersonFullName;
    public String GhabzTypeName;
    public String EhdaKonandeh;
    public String StreetName;
    public int StreetId;
    /**
     * A boxed Double, so it can hold null; unboxing it into a double would throw
     * NullPointerException.
     */
    public Double StreetRadif;
    public String Tell;
    public String Mobile;
    public String Address;
    public long Amount;
    public boolean Hazf;

    /**
     * The argument order differs from the field order: amount comes before address here, and
     * eshterakId comes before personId. The tell and mobile Strings are adjacent, so swapping them
     * compiles without error.
     */
    public EshterakListViewModel(long eshterakId, long personId, String personFullName, String ghabzTypeName, String ehdaKonandeh, String streetName, int streetId, Double streetRadif, String tell, String mobile, long amount, String address, boolean hazf) {
        PersonId = personId;
        EshterakId = eshterakId;
        PersonFullName = personFullName;
        GhabzTypeName = ghabzTypeName;
        EhdaKonandeh = ehdaKonandeh;
        StreetName = streetName;
        StreetId = streetId;
        StreetRadif = streetRadif;
        Tell = tell;
        Mobile = mobile;
        Amount = amount;
        Address = address;
        Hazf = hazf;
    }
}
