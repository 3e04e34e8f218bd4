package com.telvefen.ddmusic.player;

/**
 * Empty interface that declares no methods.
 */
public interface ScannerService$IScannerService
{
}
