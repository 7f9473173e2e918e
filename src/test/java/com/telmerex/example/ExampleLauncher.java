package com.telmerex.example;

import com.telmerex.jni.ServiceHandler;

/**
 * Plays the part of the native launcher: starts ExampleService in every instance of
 * cd_instances_conf.xml and then uses each instance through the ServiceHandler.
 */
public class ExampleLauncher {

    private static final String[] INSTANCES = { "live", "staging" };

    public static void main(String[] args) throws Exception {
        ServiceHandler.main(new String[] { ExampleService.class.getName() });
        ServiceHandler handler = ServiceHandler.getInstance();
        for (String id : INSTANCES) {
            // The controller's classes come from the instance's own loader, so it is used by
            // reflection.
            Object controller = handler.getControllerInstance(id);
            Object enabled = controller.getClass().getMethod("isProductEnabled").invoke(controller);
            Object global = controller.getClass().getMethod("getGlobalConfiguration").invoke(controller);
            Object site = global.getClass().getMethod("getParameterValue", String.class, String.class)
                    .invoke(global, "Site", null);
            Object workFolder = handler.newObject(id, "com.telmerex.util.WorkFolder(String)", new Object[] { "work" });
            System.out.println("Instance " + ServiceHandler.getInstanceIdentifier(controller) + ": product enabled "
                    + enabled + ", Site " + site + ", WorkFolder made in instance "
                    + ServiceHandler.getInstanceIdentifier(workFolder));
        }
    }
}
