package com.norneno.data.db.dao;

import com.google.gson.Gson;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTable;
import com.norneno.data.dto.delivery.DeliveryInfo;
import com.norneno.data.dto.locations.District;
import com.norneno.data.dto.settings.RegionalSettings;
import com.norneno.data.ws.NetworkUtility;
import com.norneno.domain.managers.CrashlyticsManager;

import java.sql.SQLException;

/**
 * Settings of the chosen location, each kept as JSON under its key: the chosen district and the
 * delivery terms (with working hours) and regional settings of the last fresh menu load. A getter
 * returns null when nothing is stored or the database fails (the failure is logged).
 */
public class SettingsDao extends BaseDaoImpl<SettingsDao.Setting, String> {

    private static final String KEY_DISTRICT = "district";
    private static final String KEY_DELIVERY_INFO = "delivery_info";
    private static final String KEY_REGIONAL_SETTINGS = "regional_settings";

    /**
     * Same adapters as the network, so stored values read back like server answers.
     */
    private final Gson gson = NetworkUtility.getDefaultGson();

    public SettingsDao(final ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, Setting.class);
    }

    public void saveDistrict(final District district) {
        save(KEY_DISTRICT, district);
    }

    public District getDistrict() {
        return read(KEY_DISTRICT, District.class);
    }

    public void saveDeliveryInfo(final DeliveryInfo deliveryInfo) {
        save(KEY_DELIVERY_INFO, deliveryInfo);
    }

    public DeliveryInfo getDeliveryInfo() {
        return read(KEY_DELIVERY_INFO, DeliveryInfo.class);
    }

    public void saveRegionalSettings(final RegionalSettings regionalSettings) {
        save(KEY_REGIONAL_SETTINGS, regionalSettings);
    }

    public RegionalSettings getRegionalSettings() {
        return read(KEY_REGIONAL_SETTINGS, RegionalSettings.class);
    }

    private void save(final String key, final Object value) {
        try {
            createOrUpdate(new Setting(key, gson.toJson(value)));
        } catch (SQLException e) {
            CrashlyticsManager.logThrowable(e);
        }
    }

    private <T> T read(final String key, final Class<T> clazz) {
        try {
            final Setting setting = queryForId(key);
            return setting == null ? null : gson.fromJson(setting.value, clazz);
        } catch (SQLException e) {
            CrashlyticsManager.logThrowable(e);
            return null;
        }
    }

    /**
     * One row of the settings table: a key and its value as JSON.
     */
    @DatabaseTable(tableName = "settings")
    public static class Setting {

        @DatabaseField(id = true, columnName = "name")
        private String key;
        @DatabaseField(columnName = "json")
        private String value;

        Setting() {
            // For ORMLite.
        }

        Setting(final String key, final String value) {
            this.key = key;
            this.value = value;
        }
    }
}
