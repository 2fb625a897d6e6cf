/*
 * Pairs an integer id with a name; both fields stay publicly mutable.
 */
package org.cyririo.ghollakyar.Model;

public class FilterOptionViewModel {

    public int Id;
    public String Name;

    public FilterOptionViewModel(int id, String name) {
        Id = id;
        Name = name;
    }

    @Override
    public String toString() {
        // Returns the name alone, so text displays omit the id.
        return Name;
    }
}
