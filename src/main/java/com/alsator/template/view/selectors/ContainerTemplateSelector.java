/*
 * Gives ContainerForm instances, subclasses included, the form template and every other container,
 * null included, the base template.
 */
package com.alsator.template.view.selectors;

import android.content.Context;

import com.alsator.template.valueObjects.ContainerBase;
import com.alsator.template.valueObjects.ContainerForm;
import com.alsator.template.view.templates.ContainerBaseTemplate;
import com.alsator.template.view.templates.ContainerFormTemplate;

public class ContainerTemplateSelector
{
	public static ContainerBaseTemplate selectTemplateForContainer(ContainerBase container, Context context)
	{
		if (container instanceof ContainerForm)
		{
			return new ContainerFormTemplate(container, context);
		}
		
		return new ContainerBaseTemplate(container, context);
	}
}
