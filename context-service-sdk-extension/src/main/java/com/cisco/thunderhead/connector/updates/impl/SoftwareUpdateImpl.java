/*
 * Passes software-update calls through to the connector object itself. Listener and init-parameter
 * calls cast the connector to ConnectorImpl. State and status calls cast it to Persistable and
 * delegate to saveState, restoreState or setUpdateStatus. The three ConnectorImpl-based methods
 * log an error and return early when the connector is null. getCachedInitParameters returns an
 * empty array in that case.
 */
package com.cisco.thunderhead.connector.updates.impl;

import com.cisco.thunderhead.connector.Connector;
import com.cisco.thunderhead.connector.impl.ConnectorImpl;
import com.cisco.thunderhead.connector.updates.Persistable;
import com.cisco.thunderhead.connector.updates.PersistentInfo;
import com.cisco.thunderhead.connector.updates.SoftwareUpdate;
import com.cisco.thunderhead.connector.updates.SoftwareUpdateListener;
import com.cisco.thunderhead.connector.updates.UpdateStatus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SoftwareUpdateImpl implements SoftwareUpdate {

	private final static Logger LOGGER = LoggerFactory.getLogger(SoftwareUpdateImpl.class);
	
	@Override
	public void setUpdateListener(Connector c, String sdkVersion, SoftwareUpdateListener ul) {
		if (c == null) {
			LOGGER.error("Cannot set update listener on null connector");
			return;
		}
		
		// The cast throws ClassCastException for any Connector that is not a ConnectorImpl.
		ConnectorImpl connector=(ConnectorImpl)c;
		connector.setSoftwareUpdateListener(sdkVersion, ul);
		
	}

	@Override
	public void resetUpdateListener(Connector c) {
		if (c == null) {
			LOGGER.error("Cannot reset update listener on null connector");
			return;
		}

		ConnectorImpl connector=(ConnectorImpl)c;
		connector.resetSoftwareUpdateListener();
		
	}

	@Override
	public Object[] getCachedInitParameters(Connector c) {
		if (c == null) {
			LOGGER.error("Cannot get cached credentials from null connectors");
			// An empty array rather than null, so callers can iterate the result without a null
			// check.
			return (new Object[0]);
		}
       
		ConnectorImpl connector=(ConnectorImpl)c;
		return connector.getCachedInitParameters();

	}

	@Override
	public PersistentInfo getConnectorState(Connector connector) {
		LOGGER.info("Getting saved connector state");
		// The connector must also implement Persistable, or the cast throws ClassCastException.
		Persistable persistable = (Persistable)connector;
		return persistable.saveState();
	}
	
	@Override
	public void setConnectorState(Connector connector, PersistentInfo state)
	{
		LOGGER.info("Setting connector state from previous version");
		// A null state is skipped, so restoreState is only ever called with a real PersistentInfo.
		if(state != null)
		{
			Persistable persistable = (Persistable)connector;
			PersistentInfo persistentInfo = state;
			persistable.restoreState(persistentInfo);
		}
	}
	
	@Override
	public void setUpgradeStatus(Connector connector, UpdateStatus newStatus)
	{
		Persistable persistable = (Persistable)connector;
		persistable.setUpdateStatus(newStatus);
	}

}
