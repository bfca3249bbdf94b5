/*
 * Fixes how ReleaseServiceModelSerializerFactory chooses serializers for a target release. A new
 * factory is made before every test, including the tests in the nested classes, which are inner
 * classes reading the outer field. The cases require that getSerializersFor and
 * getGreatestSerializerFor both return only the R256 serializer, for target R256 and for the later
 * target R258.
 */
package com.garletia.connectivity.flow.api.servicemodel;

import java.util.List;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

@DisplayName("Release Service Model Serializer Factory Tests")
class ReleaseServiceModelSerializerFactoryTest {
    
    private ReleaseServiceModelSerializerFactory factory;
    
    @BeforeEach
    void setUp() {
        // A fresh factory for each test keeps state from one test's factory calls out of the next
        // test.
        this.factory = new ReleaseServiceModelSerializerFactory();
    }
    
    @Test
    @DisplayName("Should return serializers correctly for minimum release without duplicates")
    void shouldHandleMinimumReleaseCorrectly() {
        List<ReleaseServiceModelSerializer> serializers = this.factory.getSerializersFor(SalesforceRelease.R256);
        
        Assertions.assertNotNull(serializers, "Should handle minimum release correctly");
        // A size of one shows the list holds no repeated R256 entry.
        Assertions.assertEquals(1, serializers.size(), "Should return only one serializer without duplicates");
        Assertions.assertEquals(SalesforceRelease.R256, serializers.get(0).getSalesforceRelease(),
                "Should return R256 as the only compatible serializer");
    }
    
    @Nested
    @DisplayName("Single Serializer Retrieval")
    class SingleSerializerRetrieval {
        
        @Test
        @DisplayName("Should return correct serializer for R256 release")
        void shouldReturnCorrectSerializerForR256() {
            ReleaseServiceModelSerializer serializer = factory.getGreatestSerializerFor(SalesforceRelease.R256);
            
            Assertions.assertNotNull(serializer, "Serializer should not be null");
            Assertions.assertEquals(SalesforceRelease.R256, serializer.getSalesforceRelease(),
                        "Serializer should correspond to R256 release");
        }
        
        @Test
        @DisplayName("Should return correct serializer for R258 release")
        void shouldReturnCorrectSerializerForR258() {
            // The expected result for target R258 is the R256 serializer, so a later target
            // resolves to an earlier release's serializer rather than to null.
            ReleaseServiceModelSerializer serializer = factory.getGreatestSerializerFor(SalesforceRelease.R258);

            Assertions.assertNotNull(serializer, "Serializer should not be null");
            Assertions.assertEquals(SalesforceRelease.R256, serializer.getSalesforceRelease(),
                    "Serializer should correspond to R256 release");
        }
    }
    
    @Nested
    @DisplayName("Multiple Serializers Creation")
    class MultipleSerializersCreation {

	    @Test
	    @DisplayName("Should create serializer list for R256 target with highest compatible first")
	    void shouldCreateSerializersForR256Target() {
	        // For the R256 target the list holds a single entry, which is both the only compatible
	        // serializer and the highest one.
	        List<ReleaseServiceModelSerializer> serializers = factory.getSerializersFor(SalesforceRelease.R256);
	        
	        Assertions.assertEquals(1, serializers.size(),
	                "Should return only R256 serializeer as it's the only compatible one");
	        Assertions.assertEquals(SalesforceRelease.R256, serializers.get(0).getSalesforceRelease(),
	                "Should return R256 as the highest compatible serializer");
	    }

        @Test
        @DisplayName("Should create serializers list for R258 target including all compatible versions")
        void shouldCreateSerializersForR258Target() {
            // Given  
            SalesforceRelease targetRelease = SalesforceRelease.R258;  
              
            // When  
            List<ReleaseServiceModelSerializer> serializers = factory.getSerializersFor(targetRelease);  
              
            // Even for the later R258 target the list has one entry, R256, so the list agrees with
            // what getGreatestSerializerFor returns for the same target.
            Assertions.assertEquals(1, serializers.size(),
                    "Should return compatible serializers without duplicates");  
              
            Assertions.assertEquals(SalesforceRelease.R256,   
                        serializers.get(0).getSalesforceRelease(),  
                        "Serializer should be R256 as the other compatible serializer");  
        }
    }
}
