/*
 * Groups both Koin modules into one list so they can be loaded in one call.
 */
package com.quanoto.antivirus.map.di

val listModule = listOf(dataModule, homeModule)
