/*
 * Pairs a boolean value with its display name; the constructor sets both.
 */
package org.cyririo.ghollakyar.Model;

public class EshterakState {
    public boolean Value;
    public String Name;

    public EshterakState(boolean value, String name) {
        Value = value;
        Name = name;
    }
}
