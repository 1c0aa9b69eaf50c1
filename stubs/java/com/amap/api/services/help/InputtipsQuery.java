// Stand-in for AMap's input-tips request. The stand-in's place list is all one city, so the city
// is not used.
package com.amap.api.services.help;

public class InputtipsQuery {

    final String keyword;

    public InputtipsQuery(String keyword, String city) {
        this.keyword = keyword;
    }
}
