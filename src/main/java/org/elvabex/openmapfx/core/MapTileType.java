package org.elvabex.openmapfx.core;

/**
 * Interface that must be implemented by all types of map tile servers
 */
public interface MapTileType {

    
    /**
     * Returns the name of the map tile
     * @return a name string
     */
    String getTypeName();

    /**
     * Gets the base URL of the map tile server
     *
     * @param zoom the zoom level
     * @param tilex the tile number from left of the world map at this zoom level
     * @param tiley the tiley number from the top of the world map at this zoom level
     * @return the base URL of the tile
     */
    String getBaseURL(int zoom, long tilex, long tiley);

    /**
     * Gets the attribution notice to show on the map
     * @return a attribution notice
     */
    String getAttributionNotice();

}
