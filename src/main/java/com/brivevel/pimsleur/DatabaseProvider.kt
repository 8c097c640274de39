/*
 * Supplies the shared Database.instance through a no-argument function type.
 */
package com.brivevel.pimsleur

internal object DatabaseProvider : () -> Database {

    override fun invoke(): Database = Database.instance
}
