/*
 * Holds a title, a monthly total and a list of members.
 */
package com.lorvatix.business.protocol;

import java.util.List;

public class Team {

    public String title;

    public List<Member> members;

    /**
     * Stored as given by the constructor, not summed from the members.
     */
    public double monthTotal;

    public Team(String title, double monthTotal, List<Member> members) {
        this.title = title;
        this.members = members;
        this.monthTotal = monthTotal;
    }

}
