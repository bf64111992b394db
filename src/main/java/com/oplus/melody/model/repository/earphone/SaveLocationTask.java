/*
 * Holds one device's location so it can be saved later by whatever runs the task. run() passes the
 * address, both coordinates, the key and the value unchanged to the repository's
 * locationRepository.saveLocation, with a fixed 0L as the last argument.
 */
package com.oplus.melody.model.repository.earphone;

public final class SaveLocationTask implements Runnable {
    public final String address;
    public final double latitude;
    public final double longitude;
    public final String key;
    public final EarphoneRepositoryServerImpl repository;
    public final String value;

    /**
     * All fields are final, so running the same task twice makes the same save call twice.
     */
    public SaveLocationTask(EarphoneRepositoryServerImpl repository, String address, double latitude, double longitude, String key, String value) {
        this.repository = repository;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
        this.key = key;
        this.value = value;
    }

    @Override // java.lang.Runnable
    public final void run() {
        EarphoneRepositoryServerImpl repository = this.repository;
        String address = this.address;
        double latitude = this.latitude;
        double longitude = this.longitude;
        String key = this.key;
        String value = this.value;
        repository.locationRepository.saveLocation(address, latitude, longitude, key, value, 0L);
    }
}
