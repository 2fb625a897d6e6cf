/*
 * Pairs an address with the name it is listed under; the constructor sets both public fields.
 */
package org.cyririo.ghollakyar.Model;

public class AddressListViewModel {
    public String AddressName;
    public String Address;

    public AddressListViewModel(String addressName, String address) {
        AddressName = addressName;
        Address = address;
    }
}
