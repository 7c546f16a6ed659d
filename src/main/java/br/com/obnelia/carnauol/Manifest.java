package br.com.obnelia.carnauol;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.cornauol.carniwal.project.permission.MAPS_RECEIVE";
    }
}
