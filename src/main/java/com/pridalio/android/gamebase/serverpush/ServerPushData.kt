/*
 * Messages are assembled with Builder, whose four constructor values are required while the flags
 * start false and the maps null. build copies everything into read-only properties. withType
 * copies every field into a fresh builder with another type, leaving the source builder untouched.
 */
package com.pridalio.android.gamebase.serverpush

/**
 * A message the server pushed: its type (such as "appKickout"), id, name and data, with its flags.
 */
class ServerPushData private constructor(builder: Builder) {
    val type: String = builder.type
    val id: String = builder.id
    val name: String = builder.name
    val data: String = builder.rawData
    val isPrimary: Boolean = builder.primary
    val isDelivered: Boolean = builder.delivered
    val isRetained: Boolean = builder.retained
    val isForced: Boolean = builder.forced
    val params: Map<String, Any>? = builder.params
    val extraData: Map<String, Any>? = builder.extraData

    /**
     * Only type, id, name and data are printed; the flags and maps are left out.
     */
    override fun toString(): String = "ServerPushData(type=$type, id=$id, name=$name, data=$data)"

    /**
     * rawData becomes the data property of the built message.
     */
    class Builder(internal val type: String, internal val id: String, internal val name: String, internal val rawData: String) {
        internal var primary = false
        internal var delivered = false
        internal var retained = false
        internal var forced = false
        internal var params: Map<String, Any>? = null
        internal var extraData: Map<String, Any>? = null

        /**
         * Each setter returns the same builder, so calls chain, as in Builder(t, i, n,
         * d).setForced(true).build().
         */
        fun setPrimary(primary: Boolean) = apply { this.primary = primary }
        fun setDelivered(delivered: Boolean) = apply { this.delivered = delivered }
        fun setRetained(retained: Boolean) = apply { this.retained = retained }
        fun setForced(forced: Boolean) = apply { this.forced = forced }
        fun setParams(params: Map<String, Any>?) = apply { this.params = params }
        fun setExtraData(extraData: Map<String, Any>?) = apply { this.extraData = extraData }
        fun build() = ServerPushData(this)

        companion object {
            /**
             * A copy of the builder with another type.
             */
            @JvmStatic
            fun withType(builder: Builder, type: String): Builder =
                Builder(type, builder.id, builder.name, builder.rawData)
                    .setPrimary(builder.primary).setDelivered(builder.delivered)
                    .setRetained(builder.retained).setForced(builder.forced)
                    .setParams(builder.params).setExtraData(builder.extraData)
        }
    }
}
