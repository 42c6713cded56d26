/*
 * Names three ways a dish request uses the database and the network.
 */
package com.fensaren.data.dish.repository

enum class DishRequestSourceType {
    JustDb,
    NetThenDb,
    DbThenNet
}
