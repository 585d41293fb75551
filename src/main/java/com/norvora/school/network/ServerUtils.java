package com.norvora.school.network;

public class ServerUtils {
}
