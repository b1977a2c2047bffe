package com.jaldedex.pgpnpro

// Replace the below with your own ONESIGNAL_APP_ID
const val ONESIGNAL_APP_ID = "YOUR_ONESIGNAL_APP_ID"
