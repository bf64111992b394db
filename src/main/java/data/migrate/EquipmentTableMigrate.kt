/*
 * Moves device data from the legacy onepluspods storage into the current stores. The equipment
 * step reads two preference strings of "address#value" pairs joined by "&". It keeps the addresses
 * found in both and queues one EquipmentMigrateTask per device, with the whitelist name, hex
 * product id, color id and a shared OTA flag. The hearing step reads every row of the legacy
 * hearing_detection_info table and queues a HearingEnhancementMigrateTask for each valid row. That
 * step runs only when init has opened the legacy database.
 */
package data.migrate

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.text.TextUtils
import android.util.Log
import app.zaldario.WhitelistRepository
import codec.HexUtils
import com.oplus.melody.model.db.HearingEnhancementEntity
import com.oplus.melody.model.db.MelodyEquipmentEncryptDao
import com.oplus.melody.model.repository.briromex.BriroMexDataDTO
import java.io.File
import util.JsonUtils
import util.Logger2

/**
 * @Desp: migrate table and relative configs
 */
class EquipmentTableMigrate : AbsDataMigratePolicy(){
    /**
     * Stays null when the database file is missing or no version could be opened, which makes
     * migrateHearingEnhancementTable skip its work.
     */
    private var database : SQLiteDatabase? = null

    override fun close() {
        Logger2.info("TableMigrate", "cleanUp ")
    }

    override fun init(context: Context) {
        this.context = context

        val dbPath: File = context.getDatabasePath("onepluspods.db")
        if(!dbPath.exists()){
            Logger2.info("TableMigrate", "onepluspods.db not exists")
            return
        }

        // try opening the legacy database from version 13 down to 2
        var version = 13
        val minVersion = 2
        // Stops at the first version for which openDatabase returns non-null. For example, if 13
        // and 12 fail and 11 opens, the loop ends with version at 10.
        do{
            database = openDatabase("onepluspods.db", version)
            version--
        }while ((database == null)&&(version >= minVersion))
    }

    override fun migrate(): Boolean {
        Logger2.info("TableMigrate", "migrate start")
        val address_product_ids: String? =
            context.getSharedPreferences("onepluspods", Context.MODE_PRIVATE).getString("onepluspods_address_productids", "")
        val address_color_ids: String? =
            context.getSharedPreferences("onepluspods", Context.MODE_PRIVATE).getString("address_colorids", "")
        // This check only logs. With empty strings parsePairs returns empty maps, so no equipment
        // tasks are queued.
        if (address_product_ids.isNullOrEmpty() || address_color_ids.isNullOrEmpty()) {
            Logger2.info("TableMigrate", "no device, no need migrate")
        }
        migrateEquipmentTable(address_product_ids, address_color_ids)
        migrateHearingEnhancementTable()
        return true
    }

    private fun migrateEquipmentTable(
        address_product_ids: String?,
        address_color_ids: String?,
    ) {
        val equipmentDao: MelodyEquipmentEncryptDao = MelodyEquipmentEncryptDao.getInstance()
        val address_product_ids: String = address_product_ids!!
        val address_color_ids: String = address_color_ids!!

        val map: MutableMap<String, EquipmentItem> = mutableMapOf<String, EquipmentItem>()

        // Maps address to decimal product id, and address to color id.
        val uidMap: MutableMap<String, String> = parsePairs(address_product_ids)
        val colorIdMap: MutableMap<String, String> = parsePairs(address_color_ids)
        // A single OTA flag applies to every migrated device and is stored as 1 or 0.
        val otaEnableStatus: Boolean =
            context.getSharedPreferences("com.oneplus.twspods_preferences", Context.MODE_PRIVATE)
                .getBoolean("ota_device_support_enable_preference", false)

        // intersect to get correct device info
        val commonMap: MutableMap<String, String> = mutableMapOf()
        // Example: product string "A#1&B#2" and color string "A#5" leave commonMap as {A=1},
        // because B has no color.
        for ((address, productId) in uidMap) {
            if (colorIdMap.keys.contains(address)) {
                commonMap[address] = productId
            }
        }

        //parse to EquipmentItem data
        for ((address, productId) in commonMap) {
            // productId.toInt() parses decimal text. A non-numeric id throws
            // NumberFormatException, and this method does not catch it.
            val whiteList =
                WhitelistRepository.getInstance().getWhitelistByType(productId.toInt())
            // Falls back to an empty name when the product id has no whitelist entry.
            val name: String? = if (whiteList != null) whiteList.name else ""
            val color_Id: String = colorIdMap[address]!!
            // Each address appears once in commonMap, so putIfAbsent always inserts. The product
            // id is re-encoded with HexUtils.intToHex.
            map.putIfAbsent(
                address, EquipmentItem(address, name!!,
                    HexUtils.intToHex(productId.toInt()), color_Id, if(otaEnableStatus) 1 else 0)
            )
        }

        // Each device becomes an independent worker task that gets the shared DAO.
        map.forEach {
            runOnWorker(EquipmentMigrateTask(null, it.value.mac, it.value.name, it.value.productId, it.value.colorId, it.value.otaStatus, equipmentDao))
        }
    }

    /**
     * Splits on "&", skips empty pieces and pieces without "#", and uses only the first two "#"
     * segments. A repeated address keeps its last value. Example: "A#1&&B&C#3#x" gives {A=1, C=3}.
     */
    fun parsePairs(data: String?): MutableMap<String, String> {
        val result:MutableMap<String, String> = mutableMapOf()
        if (data.isNullOrEmpty()) {
            return result
        }

        val pairs: List<String> = data.split("&")
        if (pairs.isEmpty()) {
            return result
        }
        for (i in pairs.indices) {
            if (TextUtils.isEmpty(pairs[i])) {
                continue
            }
            val split: List<String> = pairs[i].split("#")
            if (split.size > 1) {
                result[split[0]] = split[1]
            }
        }
        return result
    }

    /**
     * Holds one device's migrated values. Equality and hash cover all five fields.
     */
    internal class EquipmentItem(
        val mac: String,
        val name: String?,
        val productId: String?,
        val colorId: String?,
        val otaStatus: Int
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is EquipmentItem) return false

            if (mac != other.mac) return false
            if (name != other.name) return false
            if (productId != other.productId) return false
            if (colorId != other.colorId) return false
            return otaStatus == other.otaStatus
        }

        override fun hashCode(): Int {
            var result = mac.hashCode()
            result = 31 * result + (name?.hashCode() ?: 0)
            result = 31 * result + (productId?.hashCode() ?: 0)
            result = 31 * result + (colorId?.hashCode() ?: 0)
            result = 31 * result + otaStatus
            return result
        }

        override fun toString(): String {
            val builder = StringBuilder()
            builder.append("EquipmentItem(mac=").append(mac)
            builder.append(", name=").append(name)
            builder.append(", productId=").append(productId)
            builder.append(", colorId=").append(colorId)
            builder.append(", otaStatus=").append(otaStatus)
            builder.append(')')
            return builder.toString()
        }
    }


    private fun migrateHearingEnhancementTable() {
        if (database == null) {
            Logger2.info("TableMigrate", "enhancementTable do not need to migrate")
            return
        }

        // Any exception from the query or from reading rows, such as a missing column or a
        // non-numeric create_time, ends the whole loop and is logged by onFailure.
        kotlin.runCatching {
            val cursor = database!!.query(
                "hearing_detection_info",
                null, null, null,
                null, null, null
            )
            if (cursor == null) {
                Logger2.info("TableMigrate", "do not need to migrate migrateHearingEnhancementTable")
                // runCatching is inline, so this return leaves migrateHearingEnhancementTable
                // itself and skips both the onFailure and onSuccess logging.
                return
            }


            // use closes the cursor after the loop, including when a row read throws.
            cursor.use {
                while (true) {
                    if (!it.moveToNext()) break

                    val entity = HearingEnhancementEntity()
                    entity.uid = it.getString(it.getColumnIndex("u_id"))
                    entity.name = it.getString(it.getColumnIndex("name"))
                    entity.address = it.getString(it.getColumnIndex("address"))
                    // create_time is stored as text and must parse as a Long.
                    entity.createTime = (it.getString(it.getColumnIndex("create_time"))).toLong()
                    entity.localIndex = it.getString(it.getColumnIndex("local_index"))

                    val data = it.getString(it.getColumnIndex("data"))
                    // Rows with empty data are queued with data unset. Rows whose parsed data
                    // lacks any of the three lists are logged and skipped.
                    if (!TextUtils.isEmpty(data)) {
                        entity.data = JsonUtils.fromJson(data, BriroMexDataDTO::class.java)
                        if ((entity.data?.hearingEnhancementList == null)
                            || (entity.data?.frequencyLeftCurveData == null)
                            || (entity.data?.frequencyRightCurveData == null)
                        ) {
                            Logger2.log(
                                5, "TableMigrate", "run: restore hearing enhancement data "
                                        + "error, entity: " + entity + ", data: " + data
                            )
                            continue
                        }
                    }
                    runOnWorker(
                        HearingEnhancementMigrateTask(
                            entity,
                            0
                        )
                    )
                }
            }
        }
            .onFailure {
                Logger2.log(Log.ERROR, "TableMigrate", "migrate", it)
            }
            .onSuccess {
                Logger2.log(Log.ERROR, "TableMigrate", "migrate success")
            }
    }
}
