package com.telmerex.example;

import com.telmerex.configuration.ConfigurationException;

/**
 * Example service as the service host starts it: one per instance, each in its own class loader,
 * so each instance has its own controller.
 */
public class ExampleService {

    static ExampleController controller;

    public static void main(String[] args) throws ConfigurationException {
        controller = new ExampleController();
    }

    public static Object getInstance() {
        return controller;
    }
}
