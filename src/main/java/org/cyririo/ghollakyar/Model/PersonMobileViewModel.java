/*
 * Links one mobile number, and the name it is stored under, to a PersonId; the constructor sets
 * all three fields.
 */
package org.cyririo.ghollakyar.Model;

public class PersonMobileViewModel {
    public long PersonId;
    public String MobileName;
    public String Mobile;

    public PersonMobileViewModel(long personId, String mobileName, String mobile) {
        PersonId = personId;
        MobileName = mobileName;
        Mobile = mobile;
    }
}
