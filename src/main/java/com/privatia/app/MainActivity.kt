/*
 * Starts the app's entry activity, turns on edge-to-edge drawing, then hands the whole screen to
 * the Compose PrivaTiaApp content.
 */
package com.privatia.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import com.privatia.app.ui.navigation.PrivaTiaApp

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            PrivaTiaApp()
        }
    }
}
