package com.sydato.rest.rest

/**
 * Marks a call whose 401 answer is only a failed call, not a reason to sign the user out.
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class IgnoreUnauthorized
