/*
 * Links one phone number, and the name it is stored under, to a PersonId; the constructor sets all
 * three fields.
 */
package org.cyririo.ghollakyar.Model;

public class PersonTellViewModel {
    public long PersonId;
    public String TellName;
    public String Tell;

    public PersonTellViewModel(long personId, String tellName, String tell) {
        PersonId = personId;
        TellName = tellName;
        Tell = tell;
    }
}
