/*
 * Orders places by name joined with address, case-sensitively, so "Zoo" precedes "apple"; "Cafe"
 * at "1 Main" compares as "Cafe1 Main".
 */
package com.raltarel.mapplugin.comparators;

import com.raltarel.mapplugin.model.PlaceModel;

import java.util.Comparator;

public class NameComparator implements Comparator<PlaceModel> {
    @Override
    public int compare(PlaceModel lhs, PlaceModel rhs) {
         String str1= lhs.getName()+lhs.getFormattedAddress(),str2= rhs.getName()+rhs.getFormattedAddress();
        return str1.compareTo(str2);
    }
}
