package com.lorvatix.business.module.city.model

class CityComparator : Comparator<CityBean> {
    override fun compare(o1: CityBean?, o2: CityBean?): Int {
        // A null bean or initial sorts as "a". An empty initial sorts first (its section is "#").
        val section1 = o1?.initial?.take(1) ?: "a"
        val section2 = o2?.initial?.take(1) ?: "a"
        // Plain string comparison, so uppercase letters sort before lowercase ones.
        return section1.compareTo(section2)
    }
}
