package com.norneno.data.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.norneno.data.db.dto.Address;

import java.sql.SQLException;

/**
 * The single stored delivery address (id 0), saved and read with the user by UserDao.
 */
public class AddressDao extends BaseDaoImpl<Address, Integer> {

    public AddressDao(final ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, Address.class);
    }

    public void addAddress(final Address address) throws SQLException {
        createOrUpdate(address);
    }

    /**
     * A new empty address when none is stored yet.
     */
    public Address getAddress() throws SQLException {
        final Address address = queryForId(0);
        return address != null ? address : new Address();
    }
}
