/*
 * Stages a mesh passes through while loading, plus an error state.
 */
package ru.elvofen.app.ddd;

enum Mesh3DState {
    NOT_READY,
    EXTRACTING,
    PARSING,
    PARSED,
    READY,
    TEXTURE_READY,
    ERROR
}
