package com.privatia.app.data.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

// The one preferences file that holds the signed-in session.
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "privatia_session")
