/*
 * Implements GeomBuilder for ByteArrayOutputStream with no behaviour: newInstance returns null and
 * every setter and size hint is empty, so nothing is built through it.
 */
package com.gartalix.spatial.wkb;

import com.gartalix.spatial.Constants;
import com.gartalix.spatial.GeomBuilder;

import java.io.ByteArrayOutputStream;

public class WkbBuilder implements GeomBuilder<ByteArrayOutputStream> {
    @Override
    public ByteArrayOutputStream newInstance(Constants.GEO_TYPE geoType, int srid, int dimension) {
        return null;
    }

    @Override
    public void setX(double x, ByteArrayOutputStream e) {

    }

    @Override
    public void setY(double y, ByteArrayOutputStream e) {

    }

    @Override
    public void setZ(double z, ByteArrayOutputStream e) {

    }

    @Override
    public void setPolygonPartSize(int nParts) {

    }

    @Override
    public void setMultiPartSize(int nParts) {

    }

    @Override
    public void setPartCoordinatesSize(int count) {

    }
}
