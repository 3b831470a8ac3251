/*
 * Supplies the word list as a cold flow: each collection loads the dictionary on the IO dispatcher
 * if needed and emits every entry once, so ("sawatdee", "สวัสดี") becomes "sawatdee - สวัสดี".
 */
package com.example.thaikaraokekeyboard.data

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

interface DataRepository {
    fun getData(): Flow<List<String>>
}

/** The dictionary's entries as "karaoke - Thai" lines; a failure to load ends the flow. */
class DictionaryDataRepository(private val context: Context) : DataRepository {
    override fun getData(): Flow<List<String>> = flow {
        KaraokeDictionary.initialize(context)
        emit(KaraokeDictionary.getEntries().map { (karaoke, thai) -> "$karaoke - $thai" })
    }.flowOn(Dispatchers.IO)
}
