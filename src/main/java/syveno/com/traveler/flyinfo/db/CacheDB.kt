/*
 * Abstract Room database whose only member hands out the CacheDao.
 */
package syveno.com.traveler.flyinfo.db

import androidx.room.RoomDatabase

import cachedb.CacheDao

abstract class CacheDB: RoomDatabase() {
    abstract fun cacheDao(): CacheDao
}
