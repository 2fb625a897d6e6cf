/*
 * A list-row record for one PersonId. The constructor sets fourteen String fields of name,
 * identity and contact data.
 */
package org.cyririo.ghollakyar.Model;

public class PersonListViewModel {
    public long PersonId;
    public String Name;
    public String Family;
    public String NationalCode;
    public String FatherName;
    public String Job;
    public String Tell;
    public String Mobile;
    public String Mobile2;
    public String HomeTell;
    public String OfficeTell;
    public String Fax;
    public String Address;
    public String HomeAddr;
    public String OfficeAddr;

    /**
     * The fourteen String parameters after personId follow the field order. Because they share a
     * type, a value out of place still compiles and lands in the wrong field, for example mobile
     * and mobile2.
     */
    public PersonListViewModel(long personId, String name, String family, String nationalCode, String fatherName, String job, String tell, String mobile, String mobile2, String homeTell, String officeTell, String fax, String address, String homeAddr, String officeAddr) {
        PersonId = personId;
        Name = name;
        Family = family;
        NationalCode = nationalCode;
        FatherName = fatherName;
        Job = job;
        Tell = tell;
        Mobile = mobile;
        Mobile2 = mobile2;
        HomeTell = homeTell;
        OfficeTell = officeTell;
        Fax = fax;
        Address = address;
        HomeAddr = homeAddr;
        OfficeAddr = officeAddr;
    }
}
