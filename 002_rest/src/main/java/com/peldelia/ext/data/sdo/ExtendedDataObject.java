package com.peldelia.ext.data.sdo;

import commonj.sdo.DataObject;

/**
 * A data object as the parameter binding hands it out. Any SDO data object becomes one through
 * {@link ExtendedDataObjectHandler#wrap(DataObject)}.
 */
public interface ExtendedDataObject extends DataObject {
}
