/*
 * Wraps one full address string, which has no default and must be given.
 */
package com.lorvatix.business.protocol

data class AddressProtocol(var fullAddress: String)
