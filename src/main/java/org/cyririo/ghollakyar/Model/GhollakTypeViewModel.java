/*
 * An id-name pair for a type, holding the id as an int and the name as a String, both public.
 */
package org.cyririo.ghollakyar.Model;

public class GhollakTypeViewModel {
    public int GhollakTypeId;
    public String GhollakTypeName;

    public GhollakTypeViewModel(int ghollakTypeId, String ghollakTypeName) {
        GhollakTypeId = ghollakTypeId;
        GhollakTypeName = ghollakTypeName;
    }
}
