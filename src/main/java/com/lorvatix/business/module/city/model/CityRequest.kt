package com.lorvatix.business.module.city.model

/**
 * Request body of city/code: the point whose city is asked for.
 */
class CityRequest {
    var lat: Double = 0.0
    var lng: Double = 0.0
}
