/*
 * A list-row record with twenty-three public fields, all set once by the constructor in
 * declaration order. GhollakGhabzId, GhollakId and GhollakNo are long, and the other ids are int,
 * most of them next to their matching name string. TakhliehDate and ShomareshDate are plain
 * strings, so nothing here parses them.
 */
package org.cyririo.ghollakyar.Model;

public class GhabzListTakhlieViewModel {
    public long GhollakGhabzId;
    public long GhollakId;
    public long GhollakNo;
    public String PersonFullName;
    public int Year;
    public int MonthTypeId;
    public String MonthTypeName;
    public int Radif;
    public long Amount;
    public int StreetId;
    public String StreetName;
    public int GhollakTakhliehTypeId;
    public String GhollakTakhliehTypeName;
    public String Name;
    public String Family;
    public String Address;
    public String Mobile;
    public String Tell;
    public int GhollakGhabzStateId;
    public String GhollakGhabzStateName;
    public String TakhliehDate;
    public String ShomareshDate;
    /**
     * GhabzRadif is separate from Radif. Both are int: Radif is the eighth constructor argument
     * and GhabzRadif the last.
     */
    public int GhabzRadif;

    /**
     * Many neighbouring parameters share a type, so a swap compiles silently and lands values in
     * the wrong fields. Examples are name and family, mobile and tell, or takhliehDate and
     * shomareshDate.
     */
    public GhabzListTakhlieViewModel(long ghollakGhabzId, long ghollakId, long ghollakNo, String personFullName, int year, int monthTypeId, String monthTypeName, int radif, long amount, int streetId, String streetName, int ghollakTakhliehTypeId, String ghollakTakhliehTypeName, String name, String family, String address, String mobile, String tell, int ghollakGhabzStateId, String ghollakGhabzStateName, String takhliehDate, String shomareshDate, int ghabzRadif) {
        GhollakGhabzId = ghollakGhabzId;
        GhollakId = ghollakId;
        GhollakNo = ghollakNo;
        PersonFullName = personFullName;
        Year = year;
        MonthTypeId = monthTypeId;
        MonthTypeName = monthTypeName;
        Radif = radif;
        Amount = amount;
        StreetId = streetId;
        StreetName = streetName;
        GhollakTakhliehTypeId = ghollakTakhliehTypeId;
        GhollakTakhliehTypeName = ghollakTakhliehTypeName;
        Name = name;
        Family = family;
        Address = address;
        Mobile = mobile;
        Tell = tell;
        GhollakGhabzStateId = ghollakGhabzStateId;
        GhollakGhabzStateName = ghollakGhabzStateName;
        TakhliehDate = takhliehDate;
        ShomareshDate = shomareshDate;
        GhabzRadif = ghabzRadif;
    }
}
