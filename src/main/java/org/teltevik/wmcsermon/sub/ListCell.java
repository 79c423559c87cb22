/*
 * Holds one list row's name, category and an optional int selGun; its natural order compares
 * category strings only, so sorting brings rows of the same category together.
 */
package org.teltevik.wmcsermon.sub;

public class ListCell implements Comparable {
    private final String name;
    /**
     * Both constructors set this to false, so isSectionHeader() returns false for every instance.
     */
    private final boolean isSectionHeader;
    private final String category;
    private int selGun;

    public ListCell(String name, String category) {
        this.name = name;
        this.category = category;
        isSectionHeader = false;
    }

    public ListCell(int selGun, String name, String category) {
        this.selGun = selGun;
        this.name = name;
        this.category = category;
        isSectionHeader = false;
    }

    public int getSelGun() {
        return selGun;
    }

    public String getName() {
        return name;
    }

    public boolean isSectionHeader() {
        return isSectionHeader;
    }

    @Override
    public int compareTo(Object other) {
        // Casts other to ListCell, so comparing with any other type throws ClassCastException.
        return category.compareTo(((ListCell) other).category);
    }
}
