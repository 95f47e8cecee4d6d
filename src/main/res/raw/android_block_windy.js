// Injected into the Windy page; the local page needs no blocking, so this script does nothing.
