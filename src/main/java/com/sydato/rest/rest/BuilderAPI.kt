package com.sydato.rest.rest

/**
 * Marks a call served by the builder API (RetrofitProvider.newBuilderApi).
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class BuilderAPI
