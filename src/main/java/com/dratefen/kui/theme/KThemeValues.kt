package com.dratefen.kui.theme

import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme

// The libraries' own default schemes and typography (the TV Material stand-in takes material3's).
val tvDarkColorScheme = darkColorScheme()
val tvLightColorScheme = lightColorScheme()
val tvTypography = Typography()

val mobileDarkColorScheme = darkColorScheme()
val mobileLightColorScheme = lightColorScheme()
val mobileTypography = Typography()
