package com.alrezo.lib;

public final class ResourceIds {
    private ResourceIds() {}
}
