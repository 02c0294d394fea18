/*
 * Builds an Artemis world with a single PrintSystem and adds one entity carrying both value
 * components. The first process call prints the entity's id and its values, 1 and 101. The entity
 * is then deleted, with further process calls after each deletion.
 */
package com.talvovex.test;

import com.artemis.Aspect;
import com.artemis.Component;
import com.artemis.Entity;
import com.artemis.World;
import com.artemis.systems.EntityProcessingSystem;

public class ComponentSystemDemo {

	public static void main(String[] args) {
		World world = new World();
		world.setSystem(new PrintSystem());
		// initialize comes after setSystem so that PrintSystem is registered before any entity is
		// processed.
		world.initialize();
		
		Entity entity = world.createEntity();

        entity.addComponent(new FirstValueComponent().withValue(1));
        entity.addComponent(new SecondValueComponent().withValue(101));

        // addToWorld makes the entity known to the world, so both components must be added before
        // this point for PrintSystem's aspect to match it on the next process call.
        entity.addToWorld();

        world.process();
        
        // deleteFromWorld marks the entity for removal, and the following process call takes it
        // out of the world.
        entity.deleteFromWorld();
        
        world.process();
        
        entity.deleteFromWorld();
        
        world.process();
	}
	
	
    private static class FirstValueComponent extends Component {

        public int value = 0;

        public FirstValueComponent withValue(final int val) {
            value = val;
            return this;
        }
    }
    
    private static class SecondValueComponent extends Component {

        public int value = 100;

        public SecondValueComponent withValue(final int val) {
            value = val;
            return this;
        }
    }
	
	private static class PrintSystem extends EntityProcessingSystem {

		@SuppressWarnings("unchecked")
		public PrintSystem() {
			// The aspect requires both components, so process can read either one with
			// getComponent without a null check.
			super(Aspect.getAspectForAll(FirstValueComponent.class, SecondValueComponent.class));
		}

		@Override
		protected void process(Entity entity) {
			System.out.println("System1 process entity id: " + entity.getId());
			System.out.println("Com1: a = " + entity.getComponent(FirstValueComponent.class).value);
			System.out.println("Com2: b = " + entity.getComponent(SecondValueComponent.class).value);
			System.out.println("--");
			
		}

	}
}
