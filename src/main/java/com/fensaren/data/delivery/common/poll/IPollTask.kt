/*
 * Empty marker interface that declares no members, so implementers need provide nothing.
 */
package com.fensaren.data.delivery.common.poll

interface IPollTask
