/*
 * Carries one row of a ghabz list as public fields, filled through three constructors that all end
 * in the 22-argument one. That constructor copies each argument unchanged with no checks, so null
 * strings and zero ids are stored as given. The 23-argument form then sets GholakTypeName, and the
 * 19-argument form supplies 0, an empty string and 0 for the takhlieh type id, takhlieh type name
 * and ghabz radif.
 */
package org.cyririo.ghollakyar.Model;

/**
 * Model for displaying gholak ghabz in a list
 */
public class GholakGhabzListViewModel {
    public long GholakGhabzId;
    public long GholakId;
    public long GholakNo;
    public long PersonId;
    public String PersonFullName;
    public int Year;
    public int Radif;
    public String MonthTypeName;
    /**
     * Amount is held as a whole number in a long; this class applies no unit or scaling to it.
     */
    public long Amount;
    public String GholakGhabzStateName;
    public int GholakGhabzStateId;
    /**
     * Dates are kept as plain strings and are never parsed or validated here.
     */
    public String Date;
    public String ShomareshDate;
    public String TakhliehDate;
    public String PrintDate;
    public String MamorFullName;
    public String StreetName;
    public String Address;
    public String Mobile;
    public int GholakTakhliehTypeId;
    public String GholakTakhliehTypeName;
    public int GhabzRadif;
    /**
     * Starts as an empty string, so rows built by the 22- or 19-argument constructors never hold
     * null here; only the 23-argument constructor replaces it.
     */
    public String GholakTypeName = "";

    /**
     * Assigns every field except GholakTypeName, one parameter to one field in declaration order.
     * Most parameters are long, int or String, so swapping two neighbours of the same type still
     * compiles and fills the wrong fields.
     */
    public GholakGhabzListViewModel(
            long gholakGhabzId,
            long gholakId,
            long gholakNo,
            long personId,
            String personFullName,
            int year,
            int radif,
            String monthTypeName,
            long amount,
            String gholakGhabzStateName,
            int gholakGhabzStateId,
            String date,
            String shomareshDate,
            String takhliehDate,
            String printDate,
            String mamorFullName,
            String streetName,
            String address,
            String mobile,
            int gholakTakhliehTypeId,
            String gholakTakhliehTypeName,
            int ghabzRadif) {
        GholakGhabzId = gholakGhabzId;
        GholakId = gholakId;
        GholakNo = gholakNo;
        PersonId = personId;
        PersonFullName = personFullName;
        Year = year;
        Radif = radif;
        MonthTypeName = monthTypeName;
        Amount = amount;
        GholakGhabzStateName = gholakGhabzStateName;
        GholakGhabzStateId = gholakGhabzStateId;
        Date = date;
        ShomareshDate = shomareshDate;
        TakhliehDate = takhliehDate;
        PrintDate = printDate;
        MamorFullName = mamorFullName;
        StreetName = streetName;
        Address = address;
        Mobile = mobile;
        GholakTakhliehTypeId = gholakTakhliehTypeId;
        GholakTakhliehTypeName = gholakTakhliehTypeName;
        GhabzRadif = ghabzRadif;
    }

    /**
     * Same as the 22-argument constructor plus gholakTypeName as the last argument; passing null
     * here overwrites the empty-string default with null.
     */
    public GholakGhabzListViewModel(
            long gholakGhabzId,
            long gholakId,
            long gholakNo,
            long personId,
            String personFullName,
            int year,
            int radif,
            String monthTypeName,
            long amount,
            String gholakGhabzStateName,
            int gholakGhabzStateId,
            String date,
            String shomareshDate,
            String takhliehDate,
            String printDate,
            String mamorFullName,
            String streetName,
            String address,
            String mobile,
            int gholakTakhliehTypeId,
            String gholakTakhliehTypeName,
            int ghabzRadif,
            String gholakTypeName) {
        // Delegation must be the first statement in a Java constructor, so GholakTypeName can only
        // be set after the other fields are assigned.
        this(
                gholakGhabzId,
                gholakId,
                gholakNo,
                personId,
                personFullName,
                year,
                radif,
                monthTypeName,
                amount,
                gholakGhabzStateName,
                gholakGhabzStateId,
                date,
                shomareshDate,
                takhliehDate,
                printDate,
                mamorFullName,
                streetName,
                address,
                mobile,
                gholakTakhliehTypeId,
                gholakTakhliehTypeName,
                ghabzRadif);
        this.GholakTypeName = gholakTypeName;
    }

    // Constructor without takhlieh type and ghabz radif
    public GholakGhabzListViewModel(
            long gholakGhabzId,
            long gholakId,
            long gholakNo,
            long personId,
            String personFullName,
            int year,
            int radif,
            String monthTypeName,
            long amount,
            String gholakGhabzStateName,
            int gholakGhabzStateId,
            String date,
            String shomareshDate,
            String takhliehDate,
            String printDate,
            String mamorFullName,
            String streetName,
            String address,
            String mobile) {
        // Chains into the 22-argument constructor, so GholakTypeName stays empty here as well;
        // e.g. a row built this way has GholakTakhliehTypeId 0, GholakTakhliehTypeName "" and
        // GhabzRadif 0.
        this(
                gholakGhabzId,
                gholakId,
                gholakNo,
                personId,
                personFullName,
                year,
                radif,
                monthTypeName,
                amount,
                gholakGhabzStateName,
                gholakGhabzStateId,
                date,
                shomareshDate,
                takhliehDate,
                printDate,
                mamorFullName,
                streetName,
                address,
                mobile,
                0,
                "",
                0);
    }
}
